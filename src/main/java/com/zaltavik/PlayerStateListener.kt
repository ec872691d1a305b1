/*
 * Copies Media3 player callbacks into Compose state holders owned by the caller, so the UI
 * recomposes on buffering, readiness, end of media, play/pause changes and errors. Every callback
 * only writes state and never reads from or drives the player. It has an effect only once it is
 * registered as a listener on a player.
 */
package com.zaltavik

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/**
 * ═════════════════════════════════════════════════════════════════════════════
 *  PlayerStateListener
 * ═════════════════════════════════════════════════════════════════════════════
 *
 * Listens to ExoPlayer state changes and updates Compose state accordingly:
 *
 *  STATE_BUFFERING — isBuffering=true
 *  STATE_READY     — isLoading=false, isBuffering=false
 *  STATE_ENDED     — isPlaying=false, showControls=true
 */
class PlayerStateListener(
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val isBuffering: androidx.compose.runtime.MutableState<Boolean>,
    private val isPlaying: androidx.compose.runtime.MutableState<Boolean>,
    private val showControls: androidx.compose.runtime.MutableState<Boolean>,
    private val hasError: androidx.compose.runtime.MutableState<Boolean>,
    private val errorMessage: androidx.compose.runtime.MutableState<String>
)
 : Player.Listener {
    
    override fun onPlaybackStateChanged(state: Int) {
        // STATE_IDLE has no branch, so moving to idle leaves every flag as it was.
        when (state) {
            Player.STATE_BUFFERING -> {
                // Buffering does not touch isLoading, so that flag clears only on READY or an
                // error.
                isBuffering.value = true
            }
            Player.STATE_READY     -> {
                isLoading.value   = false
                isBuffering.value  = false
            }
            Player.STATE_ENDED     -> {
                // Forcing showControls true at the end keeps the controls on screen once the media
                // finishes.
                isPlaying.value    = false
                showControls.value = true
            }
        }
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        // The player's value is copied as is, so a pause from any source reaches the UI.
        isPlaying.value = playing
    }

    override fun onPlayerError(error: PlaybackException) {
        hasError.value     = true
        // The fallback text is used when the exception carries no message.
        errorMessage.value = error.message ?: "Playback error"
        // isBuffering is left unchanged here.
        isLoading.value    = false
    }
}
