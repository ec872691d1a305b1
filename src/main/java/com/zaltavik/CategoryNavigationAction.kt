/*
 * Click handler that navigates to the seeMoreGrid route for its category name, for example
 * seeMoreGrid/Drama.
 */
package com.zaltavik

import androidx.navigation.NavController

internal class CategoryNavigationAction(private val navController: NavController, private val category: CategoryItem) :
    () -> Unit {
    override fun invoke() {
        navController.navigate("seeMoreGrid/${category.name}")
    }
}
