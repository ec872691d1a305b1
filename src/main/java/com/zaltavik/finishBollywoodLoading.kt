/*
 * Clears the Bollywood loading flag after a failed fetch, leaving movies untouched.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

internal fun finishBollywoodLoading(isBollywoodLoading: MutableState<Boolean>) {
    isBollywoodLoading.value = false
}
