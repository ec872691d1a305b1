package com.zaltavik

import kotlin.jvm.internal.Lambda

class ItemsIndexedNullType(
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    // Reads the item at the index; every item has a null content type
    override fun invoke(index: Int): Any? {
        // The read still throws for an index outside items, even though the result is discarded.
        items.get(index)
        return null
    }
}
