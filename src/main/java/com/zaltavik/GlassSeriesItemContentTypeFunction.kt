/*
 * Turns an item-level content-type lambda into an index-based one by passing items[index] to it.
 */
package com.zaltavik

import kotlin.jvm.internal.Lambda

class GlassSeriesItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?>, Lambda<Any?>(1) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
