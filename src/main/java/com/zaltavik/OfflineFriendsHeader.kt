/*
 * Section header for the offline part of the friends list; its count is the size of the list it
 * holds, read on each composition.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zaltavik.model.Friend

internal class OfflineFriendsHeader(
    private val offlineFriends: List<Friend>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionHeader(
            title = "Offline",
            count = offlineFriends.size,
            emoji = "⚪",
            color = FriendsColors.OfflineGray,
        )
    }
}
