/*
 * Clears the top-rated loading flag after a failed fetch, leaving movies untouched.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

internal fun finishTopRatedLoading(isTopRatedLoading: MutableState<Boolean>) {
    isTopRatedLoading.value = false
}
