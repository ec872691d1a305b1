/*
 * Section header for the online part of the friends list; its count is the size of the list it
 * holds, read on each composition.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zaltavik.model.Friend

internal class OnlineFriendsHeader(
    private val onlineFriends: List<Friend>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionHeader(
            title = "Online",
            count = onlineFriends.size,
            emoji = "🟢",
            color = FriendsColors.OnlineGreen,
        )
    }
}
