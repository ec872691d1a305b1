/*
 * Draws the channel at a given list index as a WideChannelCard, with a ForYouIndianTabChannelClick
 * callback bound to that channel.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zaltavik.data.model.LiveChannel

class ForYouIndianTabContent(
    private val items: List<LiveChannel>,
    private val onChannelClick: (LiveChannel) -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val localChannel = items[index]
        // remember keeps the same callback object across recompositions and builds a new one only
        // when the handler or the channel at this index changes.
        val onClick = remember(onChannelClick, localChannel) {
            ForYouIndianTabChannelClick(
                onChannelClick = onChannelClick,
                channel = localChannel,
            )
        }
        WideChannelCard(
            localChannel,
            onClick,
        )
    }
}
