/*
 * Click callback that opens one friend's chat by navigating to chat/ plus that friend's userId.
 */
package com.zaltavik

import androidx.navigation.NavController
import com.zaltavik.model.Friend

internal class OnlineChatNavigation(
    private val navController: NavController,
    private val friend: Friend,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("chat/${friend.userId}")
    }
}
