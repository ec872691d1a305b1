/*
 * Adds one lazy list item per top-rated movie through the library's items call, passing the key,
 * content type and content on unchanged.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable

/**
 * A null key makes the lazy list key each item by its position.
 */
internal fun androidx.compose.foundation.lazy.LazyListScope.optimizedTopRatedItems(
    items: List<Movie>,
    key: ((Movie) -> Any)?,
    contentType: (Movie) -> Any? = OptimizedTopRatedItemsContentType,
    itemContent: @Composable LazyItemScope.(Movie) -> Unit
) {
    items(
        items = items,
        key = key,
        contentType = contentType,
        itemContent = itemContent
    )
}
