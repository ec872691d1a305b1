/*
 * Shows a memory-limit indicator as a lazy grid item, fed by the shared count of loaded items.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

class SeeMoreMemoryIndicatorItem(
    private val totalItemsLoaded: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Reading intValue during composition makes the indicator update when the count changes.
        IOSGlassMemoryLimitIndicator(totalItemsLoaded.intValue)
    }
}
