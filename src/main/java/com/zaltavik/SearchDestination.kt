/*
 * Renders the search screen for its route, giving it the navigation controller held by this class.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/*
 * Destination for SearchScreen.
 */
class SearchDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Always composed; no arguments are read from the entry.
        SearchScreen(
            navController = navController
        )
    }
}
