/*
 * Cancels the friend request to one search result when invoked. It marks that user's uid in
 * sendingRequestTo, then a coroutine asks FriendsManager to cancel, re-runs the current query into
 * searchResults and clears the mark.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import com.zaltavik.model.UserSearchResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SearchUsersCancelRequestAction(
    private val user: UserSearchResult,
    private val coroutineScope: CoroutineScope,
    private val sendingRequestTo: MutableState<String?>,
    private val searchQuery: MutableState<String>,
    private val searchResults: MutableState<List<UserSearchResult>>
) : () -> Unit {
    override fun invoke() {
        sendingRequestTo.value = user.uid
        coroutineScope.launch {
            com.zaltavik.util.FriendsManager.cancelFriendRequest(user.uid)
            // The fresh search lets the row show the cancelled state.
            searchResults.value = com.zaltavik.util.FriendsManager.searchUsers(searchQuery.value)
            sendingRequestTo.value = null
        }
    }
}
