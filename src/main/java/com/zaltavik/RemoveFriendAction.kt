/*
 * Removes a friend, then clears the in-progress and dialog flags and leaves the current screen.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.zaltavik.util.FriendsManager

suspend fun removeFriendAction(friendUserId: String, navController: NavController, isRemoving: MutableState<Boolean>, showRemoveFriendDialog: MutableState<Boolean>) {
    // If removeFriend throws, both flags stay set and no navigation happens.
    FriendsManager.removeFriend(friendUserId)
    isRemoving.value = false
    showRemoveFriendDialog.value = false
    navController.navigateUp()
}
