/*
 * Renders the chat body inside the scaffold padding as one column: a scrolling message list split
 * into per-day sections, an animated typing indicator, and the input bar below. All screen state
 * arrives as State and MutableState holders, so reading .value while composing makes this content
 * recompose when that state changes. Typing writes into messageText; sending clears it, sets
 * isSending and hands the trimmed text to sendChatMessage on the supplied scope.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp

import com.zaltavik.model.ChatMessage
import com.zaltavik.model.Friend
import com.zaltavik.util.AppTheme

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Content of ChatScreen's Scaffold: message list grouped by day, typing indicator and input bar. */
internal class ChatScreenContent(
    private val listState: LazyListState,
    private val messages: State<List<ChatMessage>>,
    private val currentUserId: String,
    private val currentTheme: State<AppTheme>,
    private val focusManager: FocusManager,
    private val coroutineScope: CoroutineScope,
    private val friendUserId: String,
    private val friendInfo: MutableState<Friend?>,
    private val isTyping: State<Boolean>,
    private val messageText: MutableState<String>,
    private val isSending: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the list all the height left after the indicator and input bar,
            // which keeps those two at the bottom.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                reverseLayout = false,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                if (messages.value.isEmpty()) {
                    item {
                        ChatEmptyState(friendInfo)
                    }
                } else {
                    // The key is the year, the zero-based Calendar month and the day in the
                    // default time zone, so 5 March 2024 gives "2024-2-5". groupBy keeps
                    // first-appearance order, so sections follow the messages list and messages
                    // keep their order inside each section.
                    val grouped = messages.value.groupBy {
                        val cal = Calendar.getInstance().apply { timeInMillis = it.timestamp }
                        "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH)}-${cal.get(Calendar.DAY_OF_MONTH)}"
                    }
                    grouped.forEach { (_, dayMessages) ->
                        item {
                            ChatDateHeader(dayMessages)
                        }
                        // Message ids are the item keys, so they must be unique across the whole
                        // list, not just within one day, because Compose rejects duplicate keys.
                        // Headers have no key.
                        items(
                            count = dayMessages.size,
                            key = { dayMessages[it].id }
                        ) { index ->
                            val message = dayMessages[index]
                            val isMine = message.senderId == currentUserId
                            MessageBubble(message, isMine, currentTheme.value)
                        }
                    }
                }
            }

            // Shown only while isTyping is true, and the fade and slide run each time it changes.
            AnimatedVisibility(
                visible = isTyping.value,
                enter = fadeIn() + slideInVertically(),
                exit = fadeOut() + slideOutVertically()
            ) {
                ChatTypingIndicator(friendInfo)
            }

            val onTextChange = remember {
                { text: String ->
                    messageText.value = text
                }
            }

            // Rebuilt only when the focus manager, scope or friend id changes. messageText and
            // isSending are read through their holders when tapped, so current values are always
            // seen.
            val onSend = remember(focusManager, coroutineScope, friendUserId) {
                {
                    // Blank input such as "   ", or a send already in flight, makes the tap do
                    // nothing.
                    if (messageText.value.isNotBlank() && !isSending.value) {
                        // Set before launching, so a second tap that comes before the coroutine
                        // starts is already rejected by the check above.
                        isSending.value = true
                        // Trimmed before the field is cleared, so "  hi " is sent as "hi".
                        val text = messageText.value.trim()
                        messageText.value = ""
                        focusManager.clearFocus()
                        // The send runs in the supplied scope, outside composition, and the
                        // isSending holder is passed to it.
                        coroutineScope.launch {
                            sendChatMessage(friendUserId, text, isSending)
                        }
                    }
                }
            }

            MessageInputBar(
                messageText = messageText.value,
                onTextChange = onTextChange,
                onSend = onSend,
                isSending = isSending.value,
                theme = currentTheme.value
            )
        }
    }
}
