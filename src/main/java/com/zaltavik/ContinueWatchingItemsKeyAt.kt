/*
 * Turns a per-item key function into an index-based key lookup over the captured list.
 */
package com.zaltavik

import com.zaltavik.util.ContinueWatchingItem

class ContinueWatchingItemsKeyAt(private val key: (ContinueWatchingItem) -> Any, private val items: List<ContinueWatchingItem>) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
