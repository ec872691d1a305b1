/*
 * Sends a friend request to one search result when invoked. It marks that uid in sendingRequestTo,
 * then a coroutine sends the request, refreshes searchResults for the current query and clears the
 * mark. The returned Result then decides whether requestError or the request-sent dialog state is
 * updated.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import com.zaltavik.model.UserSearchResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SearchUsersSendRequestAction(
    private val user: UserSearchResult,
    private val coroutineScope: CoroutineScope,
    private val sendingRequestTo: MutableState<String?>,
    private val searchQuery: MutableState<String>,
    private val searchResults: MutableState<List<UserSearchResult>>,
    private val requestSentToUsername: MutableState<String>,
    private val showRequestSentDialog: MutableState<Boolean>,
    private val requestError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        sendingRequestTo.value = user.uid
        coroutineScope.launch {
            val result = com.zaltavik.util.FriendsManager.sendFriendRequest(user.uid)
            // Re-run the search so the row reflects the new request state
            searchResults.value = com.zaltavik.util.FriendsManager.searchUsers(searchQuery.value)
            sendingRequestTo.value = null
            // A refused request shows its reason instead of the dialog.
            requestError.value = result.exceptionOrNull()?.message
            // On failure requestError keeps the message and the dialog state is left untouched. On
            // success exceptionOrNull gives null, so any earlier error is cleared first.
            if (result.isFailure) return@launch
            requestSentToUsername.value = user.username
            showRequestSentDialog.value = true
        }
    }
}
