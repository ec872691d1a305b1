/*
 * Holds Compose-observable state meant to be shared: a scrolling flag plus pulse, shimmer and
 * rotation values, whose changes trigger recomposition wherever they are read.
 */
package com.zaltavik

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// ─── Shared animation state controller ───────────────────────────────────────

class SharedAnimationController {
    var isScrolling by mutableStateOf(false)

    // Shared animation values
    var globalPulse by mutableFloatStateOf(1f)
    var globalShimmer by mutableFloatStateOf(0f)
    var globalRotation by mutableFloatStateOf(0f)

    /**
     * Only updates isScrolling; the animation values are set directly.
     */
    fun onScrollStateChanged(scrolling: Boolean) {
        isScrolling = scrolling
    }
}
