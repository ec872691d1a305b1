/*
 * Lazy-list item that shows CleanHeader with the total count, read from State so that changes
 * recompose it.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// ── Clean header ──
class LiveScreenCleanHeaderItem(private val totalCount: State<Int>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CleanHeader(totalCount.value)
    }
}
