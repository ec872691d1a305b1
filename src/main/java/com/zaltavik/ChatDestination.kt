/*
 * Renders the chat screen for a navigation entry, taking the friend's user id from the entry's
 * arguments and passing it on with the controller this class holds.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/*
 * Destination for ChatScreen with friendUserId argument.
 */
class ChatDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or a missing key gives an empty id rather than null, so
        // ChatScreen is always composed.
        val friendUserId = backStackEntry.arguments?.getString("friendUserId") ?: ""
        ChatScreen(
            friendUserId = friendUserId,
            navController = navController
        )
    }
}
