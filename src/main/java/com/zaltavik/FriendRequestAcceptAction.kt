/*
 * Accepts one friend request in the background. The request's id is stored in the shared
 * processing state before the coroutine starts, and cleared once the manager call completes.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import com.zaltavik.model.FriendRequest
import com.zaltavik.util.FriendsManager

class FriendRequestAcceptAction(
    private val request: FriendRequest,
    private val coroutineScope: CoroutineScope,
    private val processingRequestId: MutableState<String?>,
): () -> Unit {
    override fun invoke() {
        // Set before launching, so the state shows this request as busy right away.
        processingRequestId.value = request.id
        coroutineScope.launch {
            FriendsManager.acceptFriendRequest(request.id)
            // Runs only if the accept call returns normally.
            processingRequestId.value = null
        }
    }
}
