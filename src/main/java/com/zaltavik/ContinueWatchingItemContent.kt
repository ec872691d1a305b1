/*
 * Renders the movie at a given list index as an OptimizedContinueWatchingCard, passing along the
 * shared navigation controller and theme.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.zaltavik.util.AppTheme

class ContinueWatchingItemContent(private val items: List<Movie>, private val navController: NavController, private val theme: AppTheme) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items.
        val item = items[index]
        OptimizedContinueWatchingCard(
            movie = item,
            navController = navController,
            theme = theme
        )
    }
}
