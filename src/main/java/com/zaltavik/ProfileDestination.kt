/*
 * Renders the profile screen for its route, forwarding only the navigation controller this class
 * holds.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/*
 * Destination for ProfileScreen.
 */
class ProfileDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Route arguments are not read here.
        ProfileScreen(navController = navController)
    }
}
