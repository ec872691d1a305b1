/*
 * Renders the favorites screen for its route, giving it only the navigation controller held by
 * this class.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/*
 * Destination for FavoritesScreen.
 */
class FavoritesDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Nothing from the back stack entry is passed on; the screen receives only the controller.
        FavoritesScreen(
            navController = navController
        )
    }
}
