/*
 * Turns a list index into a key by reading that item and passing it to key.
 */
package com.zaltavik

private class KDramaSeriesKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(item)
    }
}
