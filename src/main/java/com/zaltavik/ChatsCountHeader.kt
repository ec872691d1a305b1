/*
 * Serves as a composable item lambda for a lazy list. The count is read from a State while
 * composing, so the header recomposes with the new size whenever that state's list is replaced.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import com.zaltavik.model.ChatConversation
import com.zaltavik.ui.theme.montserratBold

// Header item of the chats list showing how many conversations there are.
class ChatsCountHeader(private val conversations: State<List<ChatConversation>>): @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Shows the raw list size, so an empty list shows 0.
        Text(
            text = "\uD83D\uDCAC ${conversations.value.size} chats",
            color = Color.White,
            fontSize = 16.sp,
            fontFamily = montserratBold
        )
    }
}
