/*
 * Renders the detail screen for a navigation entry, reading the movie id argument as a string and
 * converting it to an integer.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/*
 * Destination for DetailScreen with movieId argument.
 */
class DetailDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing value, or one that is not numeric such as "abc", becomes null.
        val movieId = backStackEntry.arguments?.getString("movieId")?.toIntOrNull()
        // With no valid id nothing is composed, so the destination stays blank.
        if (movieId != null) {
            DetailScreen(
                movieId = movieId,
                navController = navController
            )
        }
    }
}
