/*
 * Renders a friend's profile for a navigation entry, reading the friend user id argument and
 * forwarding it with the controller this class holds.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/*
 * Destination for FriendProfileScreen with friendUserId argument.
 */
class FriendProfileDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Missing arguments or a missing key fall back to an empty string, so the profile screen
        // is composed even without an id.
        val friendUserId = backStackEntry.arguments?.getString("friendUserId") ?: ""
        FriendProfileScreen(
            friendUserId = friendUserId,
            navController = navController
        )
    }
}
