/*
 * Turns an (index, item) key function into an index-only one by passing the index and the item
 * stored there.
 */
package com.zaltavik

import kotlin.jvm.internal.Lambda

class ItemsIndexedKeyAt(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(index, items.get(index))
}
