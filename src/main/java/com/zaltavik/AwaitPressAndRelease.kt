package com.zaltavik

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

// Keeps the pressed state set until the press is released, then fires the click
private suspend fun PressGestureScope.awaitPressAndRelease(isPressed: MutableState<Boolean>, onClick: () -> Unit) {
    isPressed.value = true
    // Suspends until the pointer lifts or the gesture is cancelled; pressed state is cleared
    // either way, and only a release clicks.
    val released = tryAwaitRelease()
    isPressed.value = false
    if (released) onClick()
}
