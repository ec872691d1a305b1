package com.zaltavik

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

suspend fun PressGestureScope.pressAndClick(offset: Offset, isPressed: MutableState<Boolean>, onClick: () -> Unit) {
  isPressed.value = true
  // The click fires after release even when the gesture was cancelled, since the result of
  // tryAwaitRelease is ignored.
  tryAwaitRelease()
  isPressed.value = false
  onClick()
}
