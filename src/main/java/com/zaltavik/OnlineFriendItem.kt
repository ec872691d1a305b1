/*
 * Draws one online friend row of a lazy list by index, giving CompactFriendCard the friend, the
 * theme and two callbacks that navigate to that friend's profile and chat.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.zaltavik.model.Friend
import com.zaltavik.util.AppTheme

class OnlineFriendItem(
    private val items: List<Friend>,
    private val navController: NavController,
    private val theme: AppTheme,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val friend = items[index]
        // Remembered per controller and friend, so both callbacks stay the same objects across
        // recompositions; a different friend at this index rebuilds them.
        val onProfileClick = remember(navController, friend) {
            OnlineFriendProfileNavigation(navController, friend)
        }
        val onChatClick = remember(navController, friend) {
            OnlineChatNavigation(navController, friend)
        }
        CompactFriendCard(
            friend = friend,
            onProfileClick = onProfileClick,
            onChatClick = onChatClick,
            theme = theme,
        )
    }
}
