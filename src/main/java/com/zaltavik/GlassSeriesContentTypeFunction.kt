package com.zaltavik

import kotlin.jvm.internal.Lambda

/** Maps a lazy list index to the content type of the item at that index. */
class GlassSeriesContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?>, Lambda<Any?>(1) {
    /**
     * Throws IndexOutOfBoundsException when index is outside items; the lazy list only asks for
     * indices below items.size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
