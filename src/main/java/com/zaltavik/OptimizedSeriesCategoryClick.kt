/*
 * Click handler that goes to the see-more grid for one series category, using the category name as
 * the path segment.
 */
package com.zaltavik

import androidx.navigation.NavController

// Category click handler
internal class OptimizedSeriesCategoryClick(
    private val navController: NavController,
    private val category: SeriesCategoryItem
) : () -> Unit {
    override fun invoke() {
        navController.navigate("seeMoreGrid/${category.name}?isSeries=true")
    }
}
