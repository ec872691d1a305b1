/*
 * Used as a DisposableEffect result: on dispose it releases the ExoPlayer, then clears the
 * activity's player reference.
 */
package com.zaltavik

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerReleaseEffect(
    private val exoPlayer: ExoPlayer,
    private val activity: OfflinePlayerActivity
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
        activity.player = null
    }
}
