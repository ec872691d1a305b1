package com.zaltavik

import com.zaltavik.model.Friend

/** Returns the key of the item at the given index in [items]. */
class OfflineFriendKeyAt(
    private val key: (Friend) -> Any,
    private val items: List<Friend>,
) : (Int) -> Any {
    /**
     * Throws if the index is outside items; the key comes only from the friend there.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
