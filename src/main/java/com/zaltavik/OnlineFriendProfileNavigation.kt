/*
 * Click callback that opens one friend's profile by navigating to friend_profile/ followed by that
 * friend's userId.
 */
package com.zaltavik

import androidx.navigation.NavController
import com.zaltavik.model.Friend

internal class OnlineFriendProfileNavigation(
    private val navController: NavController,
    private val friend: Friend,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("friend_profile/${friend.userId}")
    }
}
