/*
 * Adapts a per-item content-type function into an index-based lookup over a fixed list.
 */
package com.zaltavik

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
