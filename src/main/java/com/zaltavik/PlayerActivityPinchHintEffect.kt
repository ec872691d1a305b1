package com.zaltavik

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Shows the pinch hint once, shortly after the web view becomes visible.
suspend fun pinchHintEffect(
    webViewVisible: MutableState<Boolean>,
    pinchHintShown: MutableState<Boolean>,
    showPinchHint: MutableState<Boolean>
) {
    // The flag is set before the first delay. A relaunch of the effect during the wait therefore
    // cannot show the hint a second time.
    if (webViewVisible.value && !pinchHintShown.value) {
        pinchHintShown.value = true

        // 1.5 s after the view appears, the hint shows, and 2.5 s later it hides.
        delay(1500)
        showPinchHint.value = true
        delay(2500)
        showPinchHint.value = false
    }
}
