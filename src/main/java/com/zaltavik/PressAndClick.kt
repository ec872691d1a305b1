package com.zaltavik

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

suspend fun PressGestureScope.pressAndClick(offset: Offset, isPressed: MutableState<Boolean>, onClick: () -> Unit) {
  isPressed.value = true
  // The click fires only on a release, not when the gesture was cancelled.
  val released = tryAwaitRelease()
  isPressed.value = false
  if (released) onClick()
}
