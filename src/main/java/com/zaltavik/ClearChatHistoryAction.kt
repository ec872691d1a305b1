package com.zaltavik

import com.zaltavik.util.ChatManager

import kotlinx.coroutines.CoroutineScope

/** Coroutine that clears the chat history with the given friend. */
internal class ClearChatHistoryAction(private val friendUserId: String) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; the clear runs in whatever coroutine launches this action.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        ChatManager.clearChatHistory(friendUserId)
    }
}
