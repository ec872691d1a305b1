/*
 * Renders the category chip at a lazy-list index and wires its click to a CategoryNavigationAction
 * for that category.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.zaltavik.util.AppTheme

class CategoryItemContent(private val items: List<CategoryItem>, private val theme: AppTheme, private val navController: NavController) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // remember, keyed on the controller and the item, reuses one click object across
        // recompositions until either of them changes.
        OptimizedCategoryChip(
            category = item,
            theme = theme,
            onClick = remember(navController, item) { CategoryNavigationAction(navController, item) }
        )
    }
}
