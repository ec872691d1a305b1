/*
 * Holds three observable floats, with shimmer and aurora starting at 0 and pulse at 1; writing one
 * recomposes its readers.
 */
package com.zaltavik

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

private class SeriesAnimationController {
    var globalShimmer    by mutableFloatStateOf(0f)
    var globalPulse      by mutableFloatStateOf(1f)
    var auroraPhase      by mutableFloatStateOf(0f)
}
