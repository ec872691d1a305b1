package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import com.zaltavik.data.model.LiveChannel

/**
 * Renders one live channel row per index; items must hold the index passed in.
 */
class LiveScreenItemContent(
    private val items: List<LiveChannel>,
    private val context: Context,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        val localChannel = items[index]
        // Keyed on context and channel, so the click handler is rebuilt only when either changes.
        val onClick = remember(context, localChannel) {
            LiveScreenTileClick(
                context = context,
                channel = localChannel,
            )
        }
        // Passes 0 for changed, so nothing is treated as already known stable.
        ChannelListTile(
            localChannel,
            onClick,
            composer,
            0,
        )
    }
}
