package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable

/**
 * Adds one lazy item per trending movie, passing the item's index to the content.
 */
internal fun androidx.compose.foundation.lazy.LazyListScope.optimizedTrendingItemsIndexed(
    items: List<Movie>,
    key: ((index: Int, item: Movie) -> Any)?,
    contentType: (index: Int, item: Movie) -> Any? = OptimizedTrendingItemsIndexedContentType,
    itemContent: @Composable LazyItemScope.(index: Int, item: Movie) -> Unit
) {
    // The key and content type lambdas receive the position too, so a key may mix index and movie;
    // a null key uses the index.
    itemsIndexed(
        items = items,
        key = key,
        contentType = contentType,
        itemContent = itemContent
    )
}
