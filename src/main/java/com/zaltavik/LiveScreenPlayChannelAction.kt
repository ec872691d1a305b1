/*
 * Binds a context and a channel to playChannel so the call can be passed wherever a () -> Unit is
 * expected.
 */
package com.zaltavik

import android.content.Context

import com.zaltavik.data.model.LiveChannel

// Starts playback of the given channel
class LiveScreenPlayChannelAction(private val context: Context, private val channel: LiveChannel) : () -> Unit {
    override operator fun invoke() {
        playChannel(context, channel)
    }
}
