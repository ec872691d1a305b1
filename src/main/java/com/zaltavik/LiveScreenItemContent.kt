/*
 * Draws the channel at a given list index as a ChannelListTile, with a LiveScreenPlayChannelAction
 * built from the context and that channel.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zaltavik.data.model.LiveChannel

class LiveScreenItemContent(
    private val items: List<LiveChannel>,
    private val context: Context,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val localChannel = items[index]
        // Keyed on context and channel, so the remembered action object is reused across
        // recompositions and rebuilt only when either of them changes.
        val onClick = remember(context, localChannel) {
            LiveScreenPlayChannelAction(
                context = context,
                channel = localChannel,
            )
        }
        ChannelListTile(
            localChannel,
            onClick,
        )
    }
}
