/*
 * Sets the ready flag that feedbackCheck requires before it does anything.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

fun MainActivity.markMainContentReady(isMainContentReady: MutableState<Boolean>) {
    isMainContentReady.value = true
}
