/*
 * Draws the empty-conversation placeholder: a faint chat icon, a "No messages yet" headline and a
 * greeting naming the friend, stacked and centred in the list's viewport. The invoke operator has
 * a LazyItemScope receiver, so it can only be called from inside a lazy list item, and that scope
 * is what provides fillParentMaxSize.
 */
package com.zaltavik

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Chat
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zaltavik.model.Friend
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular

/**
 * Empty-chat placeholder shown in the message list at the
 * start of an empty conversation.
 */
internal class EmptyChatItem(
    private val friendInfo: MutableState<Friend?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Fills the parent list's viewport instead of wrapping its content, so the column sits in
        // the middle of the empty list.
        Box(
            modifier = Modifier.fillParentMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon is decorative, and the null contentDescription keeps screen readers
                // from announcing it.
                Icon(
                    imageVector = Icons.Outlined.Chat,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = Color.White.copy(alpha = 0.2f)
                )
                Spacer(Modifier.height(16.dp))
                // White at reduced alpha (0.2 for the icon, 0.5 for the headline, 0.4 for the
                // greeting) keeps the placeholder subdued.
                Text(
                    text = "No messages yet",
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 18.sp,
                    fontFamily = montserratBold
                )
                Spacer(Modifier.height(8.dp))
                // Falls back to "your friend" when getChatScreenFriend yields no friend, which
                // gives "Say hi to your friend! 👋".
                val name = getChatScreenFriend(friendInfo)?.username ?: "your friend"
                Text(
                    text = "Say hi to $name! 👋",
                    color = Color.White.copy(alpha = 0.4f),
                    fontSize = 14.sp,
                    fontFamily = montserratRegular
                )
            }
        }
    }
}
