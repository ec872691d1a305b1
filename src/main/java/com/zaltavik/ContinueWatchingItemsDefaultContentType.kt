package com.zaltavik

import com.zaltavik.util.ContinueWatchingItem

// Default content type for the list items: none
object ContinueWatchingItemsDefaultContentType : Function1<ContinueWatchingItem, Nothing?> {
    /**
     * Returns null for every item, so all entries share one content type.
     */
    override fun invoke(item: ContinueWatchingItem): Nothing? = null
}
