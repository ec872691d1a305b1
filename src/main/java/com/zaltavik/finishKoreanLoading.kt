/*
 * Clears the Korean loading flag after a failed fetch, leaving movies untouched.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

internal fun finishKoreanLoading(isKoreanLoading: MutableState<Boolean>) {
    isKoreanLoading.value = false
}
