/*
 * Shows one Bollywood movie in a lazy row. Given an index, it looks up that movie and draws it as
 * an OptimizedBollywoodCard with the shared navController and theme.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

class BollywoodItemContent(
    private val items: List<Movie>,
    private val navController: NavController,
    private val theme: AppTheme
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items makes get throw, so the item count must match items.size.
        val movie = items.get(index)
        OptimizedBollywoodCard(
            movie = movie,
            navController = navController,
            theme = theme
        )
    }
}
