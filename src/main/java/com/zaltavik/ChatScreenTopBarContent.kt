/*
 * Adapts the chat screen's state holders to ChatTopBar's plain values and callbacks. invoke reads
 * each holder during composition, so the bar recomposes when they change. Back navigates up,
 * tapping the friend opens the friend_profile route for this id, and options sets the menu-open
 * flag.
 */
package com.zaltavik

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.zaltavik.model.Friend
import com.zaltavik.util.AppTheme

/**
 * Top bar content of the chat screen.
 */
internal class ChatScreenTopBarContent(
    private val navController: NavController,
    private val friendUserId: String,
    private val friendInfo: MutableState<Friend?>,
    private val isTyping: State<Boolean>,
    private val showOptionsMenu: MutableState<Boolean>,
    private val currentTheme: State<AppTheme>
) {
    @Composable
    operator fun invoke() {
        ChatTopBar(
            friend = getChatScreenFriend(friendInfo),
            isTyping = isChatScreenTyping(isTyping),
            onBack = { navController.navigateUp() },
            onFriendProfile = { navController.navigate("friend_profile/$friendUserId") },
            onOptions = { setChatScreenOptionsMenu(showOptionsMenu, true) },
            theme = getChatScreenTheme(currentTheme)
        )
    }
}
