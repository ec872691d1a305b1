/*
 * Maps a list index to a content type by reading that item from items and passing it to
 * contentType.
 */
package com.zaltavik

private class KDramaSeriesContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
