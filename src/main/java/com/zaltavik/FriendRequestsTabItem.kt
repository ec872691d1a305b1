/*
 * Draws one friend request row of a lazy list by index, handing CompactRequestCard the request,
 * its processing flag, the theme, and accept and decline actions that share the processing-id
 * state.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.zaltavik.model.FriendRequest
import com.zaltavik.util.AppTheme
import kotlinx.coroutines.CoroutineScope

/**
 * Renders the friend request card for the item at the given index, marking it as processing
 * while [processingRequestId] holds that request's id.
 */
class FriendRequestsTabItem(
    private val items: List<FriendRequest>,
    private val coroutineScope: CoroutineScope,
    private val theme: AppTheme,
    private val processingRequestId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val request = items[index]
        // Reading the state during composition makes any change to the processing id recompose
        // this row.
        val isProcessing = processingRequestId.value == request.id
        // Keyed on request and scope, so both actions are reused across recompositions and rebuilt
        // only when either changes.
        val onAccept = remember(request, coroutineScope) {
            FriendRequestAcceptAction(request, coroutineScope, processingRequestId)
        }
        val onReject = remember(request, coroutineScope) {
            FriendRequestDeclineAction(request, coroutineScope, processingRequestId)
        }
        CompactRequestCard(
            request = request,
            isProcessing = isProcessing,
            onAccept = onAccept,
            onReject = onReject,
            theme = theme,
        )
    }
}
