package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.zaltavik.model.ChatConversation
import com.zaltavik.util.AppTheme

class ChatsItemContent(
    private val items: List<ChatConversation>,
    private val navController: NavController,
    private val theme: AppTheme,
): @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; the list supplies indices within its count.
        val conversation = items[index]
        // Opens the chat with this conversation's friend.
        val onClick = remember(navController, conversation) {
            { navController.navigate("chat/${conversation.friendId}") }
        }
        // Remembering the click lambda keyed on navController and conversation keeps the same
        // instance across recompositions until either changes, so the card is not handed a new
        // lambda on every pass.
        CompactChatCard(
            conversation = conversation,
            onClick = onClick,
            theme = theme)
    }
}
