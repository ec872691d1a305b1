/*
 * Draws the live channel at a list index as a compact card tinted with its section's accent color,
 * and passes taps to the click callback with that channel.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.zaltavik.data.model.LiveChannel
import com.zaltavik.data.model.LiveSection

class ForYouIndianItemContent(
    private val items: List<LiveChannel>,
    private val section: LiveSection,
    private val onChannelClick: (LiveChannel) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val ch = items[index]
        val accent = Color(section.accentColor)
        // Keyed on callback and channel, so recompositions reuse the same click lambda until
        // either changes.
        val onClick = remember(onChannelClick, ch) { { onChannelClick(ch) } }
        CompactChannelCard(channel = ch, accent = accent, onClick = onClick)
    }
}
