package com.zaltavik

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

/**
 * ═════════════════════════════════════════════════════════════════════════════
 *  ControlsAutoHideEffect
 * ═════════════════════════════════════════════════════════════════════════════
 *
 * Auto-hides the controls 4s after they are shown while playing, unless
 * loading, seeking or the subtitle settings are open.
 */
@Composable
fun ControlsAutoHideEffect(
    showControls: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    isSeeking: MutableState<Boolean>,
    showSubtitleSettings: MutableState<Boolean>,
) {
    // All five flags are keys, so any change cancels a pending delay and restarts the 4s countdown
    // from zero.
    LaunchedEffect(showControls.value, isPlaying.value, isLoading.value, isSeeking.value, showSubtitleSettings.value) {
        if (showControls.value && isPlaying.value && !isLoading.value && !isSeeking.value && !showSubtitleSettings.value) {
            // If a condition turns false during the wait, the key change cancels this coroutine
            // before the controls are hidden.
            kotlinx.coroutines.delay(4000)
            showControls.value = false
        }
    }
}
