/*
 * Navigates to the friend_profile route for the given user when invoked, and does nothing when
 * isFriend is false.
 */
package com.zaltavik

import androidx.navigation.NavController
import com.zaltavik.model.UserSearchResult

class SearchUsersOpenProfileAction(
    private val user: UserSearchResult,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        // Only friends have a viewable profile
        if (user.isFriend) {
            navController.navigate("friend_profile/${user.uid}")
        }
    }
}
