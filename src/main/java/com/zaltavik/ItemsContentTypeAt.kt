/*
 * Turns a per-item content-type function into an index-based one by reading the item at that
 * index.
 */
package com.zaltavik

import kotlin.jvm.internal.Lambda

class ItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
