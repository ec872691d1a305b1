package com.zaltavik

import com.zaltavik.util.FriendsManager

/**
 * Sends a friend request for SearchUsersItem's rows through FriendsManager, which sends as the
 * signed-in user (the caller's [fromUid]). [forceResend] withdraws a pending request first.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun sendFriendRequest(fromUid: String, fromUsername: String, toUid: String, forceResend: Boolean = false): Boolean {
    if (forceResend) FriendsManager.cancelFriendRequest(toUid)
    return FriendsManager.sendFriendRequest(toUid).isSuccess
}
