/*
 * Shows one category chip for each index and gives each chip a navigation click handler built from
 * its category.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme

// Category item content
internal class OptimizedSeriesCategoryItemContent(
    private val items: List<SeriesCategoryItem>,
    private val theme: AppTheme,
    private val navController: NavController
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val category = items[index]
        // Create stable click handler
        val onClick = remember(navController, category) { OptimizedSeriesCategoryClick(navController, category) }
        // The remembered handler is reused across recompositions while navController and category
        // stay equal, and rebuilt when either changes.
        OptimizedSeriesCategoryChip(
            category = category,
            theme = theme,
            onClick = onClick
        )
    }
}
