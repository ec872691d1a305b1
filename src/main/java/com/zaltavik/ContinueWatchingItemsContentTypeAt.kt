/*
 * Adapts a per-item content-type function to the index-based lookup a lazy list expects.
 */
package com.zaltavik

import com.zaltavik.util.ContinueWatchingItem

class ContinueWatchingItemsContentTypeAt(private val contentType: (ContinueWatchingItem) -> Any?, private val items: List<ContinueWatchingItem>) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
