/*
 * Holds three snapshot-backed floats, so composables reading them recompose whenever one is
 * assigned.
 */
package com.zaltavik

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

private class DetailAnimationController {
    var globalShimmer by mutableFloatStateOf(0f)
    var globalPulse   by mutableFloatStateOf(1f)
    var auroraPhase   by mutableFloatStateOf(0f)
}
