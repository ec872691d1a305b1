/*
 * Renders the live screen for its route, forwarding only the navigation controller this class
 * holds.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/*
 * Destination for LiveScreen.
 */
class LiveDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Nothing from the back stack entry is passed on.
        LiveScreen(navController = navController)
    }
}
