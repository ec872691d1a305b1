/*
 * Turns a per-item key function into an index-based one by reading the item at that index.
 */
package com.zaltavik

import kotlin.jvm.internal.Lambda

class ItemsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items.get(index))
}
