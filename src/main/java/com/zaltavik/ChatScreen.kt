/*
 * Builds the one-to-one chat screen. ChatScreen keeps all screen state in remembered holders and
 * passes the holders themselves, not their values, to ChatScreenTopBarContent and
 * ChatScreenContent, which read and write them through the small getter and setter functions
 * below. Messages and the friend's typing flag come from ChatManager flows keyed by friendUserId.
 * Each change in message count marks the chat read and scrolls to the end, and each switch of the
 * input between blank and non-blank is reported as the user's own typing state. Clearing history
 * needs confirmation in a dialog before ClearChatHistoryAction runs in the screen's coroutine
 * scope.
 */
package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.zaltavik.model.ChatMessage
import com.zaltavik.model.Friend
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular
import com.zaltavik.util.AppTheme
import com.zaltavik.util.ChatManager
import com.zaltavik.util.FriendsManager
import com.zaltavik.util.ThemeManager
import com.zaltavik.util.friendsFlow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/** Chat with one friend: top bar, messages by day, typing indicator, input; clear history in the options menu. */
@Composable
fun ChatScreen(friendUserId: String, navController: NavController) {
    // Falls back to an empty id when no user is signed in; remember reads it once instead of on
    // every recomposition.
    val currentUserId = remember { FriendsManager.getCurrentUserId() ?: "" }
    val currentTheme = ThemeManager.theme.collectAsState()
    val friendInfo = remember { mutableStateOf<Friend?>(null) }
    // Keyed by friendUserId so a new flow is built only when the friend changes; without remember,
    // every recomposition would create and resubscribe a fresh flow. The list is empty until the
    // first emission.
    val messages = remember(friendUserId) { ChatManager.getMessagesFlow(friendUserId) }.collectAsState(emptyList())
    // Keyed the same way as the messages; reads false until the flow first emits.
    val isTyping = remember(friendUserId) { ChatManager.getTypingFlow(friendUserId) }.collectAsState(false)
    val showOptionsMenu = remember { mutableStateOf(false) }
    val showClearDialog = remember { mutableStateOf(false) }
    val messageText = remember { mutableStateOf("") }
    val isSending = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    // Keyed by friendUserId, so collection restarts for a different friend; FriendInfoCollector is
    // given the id and the holder it fills.
    LaunchedEffect(friendUserId) { callbackFlow { friendsFlow() }.collect(FriendInfoCollector(friendUserId, friendInfo)) }
    // What arrives while the chat is open has been read.
    LaunchedEffect(messages.value.size) {
        // Keyed on the list size, so this runs on first composition and after each message added
        // or removed; a change that keeps the size does not rerun it.
        ChatManager.markAsRead(friendUserId)
        // Scrolls to the last index by the list's total item count, which counts every lazy item
        // the list holds and not only messages; skipped while there are no messages.
        if (messages.value.isNotEmpty()) listState.animateScrollToItem(listState.layoutInfo.totalItemsCount - 1)
    }
    LaunchedEffect(friendUserId) {
        // snapshotFlow emits only when the value changes and emits the current value first;
        // drop(1) skips that first value so opening the screen sends nothing. For example, "" to
        // "h" sends true, "h" to "hi" sends nothing, and "hi" to "" sends false.
        snapshotFlow { messageText.value.isNotBlank() }.drop(1).collect { ChatManager.setTyping(friendUserId, it) }
    }
    DisposableEffect(friendUserId) {
        // A non-blank draft on leaving means the friend was last told true, so this resets it;
        // with a blank draft, false was already sent or nothing was, so no call is made.
        onDispose { if (messageText.value.isNotBlank()) ChatManager.setTyping(friendUserId, false) }
    }

    Scaffold(
        containerColor = currentTheme.value.backgroundColor,
        topBar = {
            Box {
                // Built anew on each recomposition and invoked at once; it receives the state
                // holders, so the bar reads their current values itself.
                ChatScreenTopBarContent(navController, friendUserId, friendInfo, isTyping, showOptionsMenu, currentTheme)()
                // Aligned to the top end so the menu drops down on the side of the options icon.
                Box(Modifier.align(Alignment.TopEnd)) {
                    DropdownMenu(expanded = showOptionsMenu.value, onDismissRequest = { showOptionsMenu.value = false }) {
                        // Closing the menu before raising the dialog keeps the two from showing
                        // together.
                        DropdownMenuItem(
                            text = ChatScreenSingletons.clearMenuText,
                            leadingIcon = ChatScreenSingletons.clearMenuIcon,
                            onClick = { showOptionsMenu.value = false; showClearDialog.value = true }
                        )
                    }
                }
            }
        }
    ) { padding ->
        ChatScreenContent(listState, messages, currentUserId, currentTheme, focusManager, coroutineScope,
            friendUserId, friendInfo, isTyping, messageText, isSending)(padding)
    }

    // Drawn outside the Scaffold, so it depends only on showClearDialog.
    if (showClearDialog.value) {
        // Confirm hides the dialog first, then runs ClearChatHistoryAction as the coroutine body
        // in the screen scope, which is cancelled if the screen leaves composition.
        AlertDialog(
            onDismissRequest = { showClearDialog.value = false },
            title = ChatScreenSingletons.clearDialogTitle,
            text = ChatScreenSingletons.clearDialogText,
            confirmButton = {
                TextButton(onClick = {
                    showClearDialog.value = false
                    coroutineScope.launch(block = ClearChatHistoryAction(friendUserId))
                }, content = ChatScreenSingletons.clearConfirmLabel)
            },
            dismissButton = { TextButton(onClick = { showClearDialog.value = false }, content = ChatScreenSingletons.clearCancelLabel) }
        )
    }
}

/** Sends [text] to the friend, then frees the send button, whatever the outcome. */
suspend fun sendChatMessage(friendUserId: String, text: String, isSending: MutableState<Boolean>) {
    // try/finally returns isSending to false even when sendMessage throws or the coroutine is
    // cancelled; the exception still reaches the caller.
    try {
        ChatManager.sendMessage(friendUserId, text)
    } finally {
        isSending.value = false
    }
}

/**
 * These helpers let classes that hold only the state objects read or write them; they add no logic
 * of their own.
 */
fun getChatScreenFriend(friendInfo: MutableState<Friend?>): Friend? = friendInfo.value
fun setChatScreenFriend(friendInfo: MutableState<Friend?>, friend: Friend?) { friendInfo.value = friend }
fun isChatScreenTyping(isTyping: State<Boolean>): Boolean = isTyping.value
fun setChatScreenOptionsMenu(showOptionsMenu: MutableState<Boolean>, show: Boolean) { showOptionsMenu.value = show }
fun getChatScreenTheme(currentTheme: State<AppTheme>): AppTheme = currentTheme.value

// The chat screen's fixed pieces (ChatScreenSingletons holds them).
val ChatScreenBackIcon: @Composable () -> Unit = { Icon(Icons.Rounded.ArrowBack, contentDescription = "Back", tint = Color.White) }
/**
 * Dimmed to 70% alpha so the options icon stands back from the back arrow.
 */
val ChatScreenMoreIcon: @Composable () -> Unit = { Icon(Icons.Rounded.MoreVert, contentDescription = "More", tint = Color.White.copy(alpha = 0.7f)) }
val ChatScreenClearMenuText: @Composable () -> Unit = { Text("Clear chat history", fontFamily = montserratRegular) }
val ChatScreenClearMenuIcon: @Composable () -> Unit = { Icon(Icons.Filled.Delete, contentDescription = null) }
val ChatScreenClearDialogTitle: @Composable () -> Unit = { Text("Clear chat history?", fontFamily = montserratBold) }
val ChatScreenClearDialogText: @Composable () -> Unit = { Text("All messages with this friend are deleted for both of you.", fontFamily = montserratRegular) }
val ChatScreenClearCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel", fontFamily = montserratRegular) }
/**
 * The confirm label uses FriendsColors.NeonRed to set it apart from the plain Cancel label.
 */
val ChatScreenClearConfirmLabel: @Composable RowScope.() -> Unit = { Text("Clear", color = FriendsColors.NeonRed, fontFamily = montserratBold) }

/**
 * The status line puts typing first, then online; a null friend, or one whose isActive is not
 * true, shows Offline. For example, isTyping true with an offline friend still shows "typing…".
 */
@Composable
fun ChatTopBar(friend: Friend?, isTyping: Boolean, onBack: () -> Unit, onFriendProfile: () -> Unit, onOptions: () -> Unit, theme: AppTheme) {
    Row(Modifier.fillMaxWidth().background(theme.surfaceColor).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, content = ChatScreenSingletons.backIcon)
        // Only the middle part, avatar and name, opens the profile; weight(1f) gives it all the
        // width left between the two icon buttons.
        Row(Modifier.weight(1f).clickable(onClick = onFriendProfile), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // While friend info is still loading, the name is "" and isActive is passed on as
            // null.
            Avatar(friend?.username ?: "", friend?.isActive, theme)
            Column {
                Text(friend?.username ?: "", color = theme.textPrimary, fontFamily = montserratBold, fontSize = 16.sp)
                Text(if (isTyping) "typing…" else if (friend?.isActive == true) "Online" else "Offline",
                    color = theme.textSecondary, fontFamily = montserratRegular, fontSize = 12.sp)
            }
        }
        IconButton(onClick = onOptions, content = ChatScreenSingletons.moreIcon)
    }
}

/**
 * Draws the empty state by invoking EmptyChatItem inside the item scope.
 */
@Composable
fun LazyItemScope.ChatEmptyState(friendInfo: MutableState<Friend?>) = with(EmptyChatItem(friendInfo)) { invoke() }

/** "Today", "Yesterday" or the date of the day these messages were sent. */
@Composable
fun ChatDateHeader(dayMessages: List<ChatMessage>) {
    // yyyyMMdd strings compare calendar days in the device's default time zone; Locale.US keeps
    // the digits ASCII so the same day always gives the same string.
    val day = SimpleDateFormat("yyyyMMdd", Locale.US)
    val now = System.currentTimeMillis()
    // first() throws on an empty list, so callers must pass a non-empty group; the first message's
    // time stands for the whole group.
    val sent = Date(dayMessages.first().timestamp)
    val label = when (day.format(sent)) {
        day.format(Date(now)) -> "Today"
        // Yesterday is now minus exactly 24 hours: at 10:00 this lands on 10:00 the day before,
        // and any message from that day formats to the same string.
        day.format(Date(now - 24 * 60 * 60 * 1000L)) -> "Yesterday"
        else -> SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(sent)
    }
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        Text(label, color = Color.White.copy(alpha = 0.5f), fontFamily = montserratBold, fontSize = 12.sp)
    }
}

@Composable
fun MessageBubble(message: ChatMessage, isMine: Boolean, theme: AppTheme) {
    // Own messages align right on the primary colour; the friend's align left on the card colour.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start) {
        // The 280dp cap wraps long text instead of stretching the bubble across the row.
        Column(
            Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(16.dp))
                .background(if (isMine) theme.primaryColor else theme.cardColor).padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.End
        ) {
            Text(message.message, color = Color.White, fontFamily = montserratRegular, fontSize = 15.sp)
            // Time of sending as 24-hour HH:mm in the device's time zone.
            Text(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(message.timestamp)),
                color = Color.White.copy(alpha = 0.6f), fontSize = 10.sp)
        }
    }
}

@Composable
fun ChatTypingIndicator(friendInfo: MutableState<Friend?>) {
    // Shows "Your friend" until the friend's info has loaded.
    Text("${getChatScreenFriend(friendInfo)?.username ?: "Your friend"} is typing…", color = Color.White.copy(alpha = 0.5f),
        fontFamily = montserratRegular, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
}

@Composable
fun MessageInputBar(messageText: String, onTextChange: (String) -> Unit, onSend: () -> Unit, isSending: Boolean, theme: AppTheme) {
    Row(Modifier.fillMaxWidth().background(theme.surfaceColor).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // maxLines 4 lets the field grow to four lines, after which it scrolls.
        OutlinedTextField(
            value = messageText,
            onValueChange = onTextChange,
            modifier = Modifier.weight(1f),
            placeholder = { Text("Message…", fontFamily = montserratRegular) },
            maxLines = 4
        )
        // Disabled while sending so a second tap cannot send again while the first is in flight; a
        // spinner replaces the send icon during that time.
        IconButton(onClick = onSend, enabled = !isSending) {
            if (isSending) CircularProgressIndicator(Modifier.size(20.dp), color = theme.accentColor, strokeWidth = 2.dp)
            else Icon(Icons.Filled.Send, contentDescription = "Send", tint = theme.accentColor)
        }
    }
}
