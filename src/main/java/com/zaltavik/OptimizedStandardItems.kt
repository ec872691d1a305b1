package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable

/**
 * Adds one lazy item per movie, keyed by [key] and typed by [contentType].
 */
internal fun androidx.compose.foundation.lazy.LazyListScope.optimizedStandardItems(
    items: List<Movie>,
    key: ((Movie) -> Any)?,
    contentType: (Movie) -> Any? = OptimizedStandardItemsContentType,
    itemContent: @Composable LazyItemScope.(Movie) -> Unit
) {
    // A null key makes Compose key items by position, so reordering the list then moves state
    // between cards.
    items(
        items = items,
        key = key,
        contentType = contentType,
        itemContent = itemContent
    )
}
