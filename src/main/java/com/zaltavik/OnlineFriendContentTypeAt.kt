package com.zaltavik

import com.zaltavik.model.Friend

/** Returns the content type of the item at the given index in [items]. */
class OnlineFriendContentTypeAt(
    private val contentType: (Friend) -> Any?,
    private val items: List<Friend>,
) : (Int) -> Any? {
    /**
     * Throws if the index is outside items; null is passed through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
