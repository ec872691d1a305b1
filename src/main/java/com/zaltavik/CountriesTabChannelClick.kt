/*
 * Wraps a channel and its click handler into a no-argument callback that passes that channel on.
 */
package com.zaltavik

import com.zaltavik.data.model.LiveChannel

internal class CountriesTabChannelClick(
    private val onChannelClick: (LiveChannel) -> Unit,
    private val channel: LiveChannel,
) : Function0<Unit> {
    override fun invoke() {
        onChannelClick(channel)
    }
}
