/*
 * Maps a list index to contentType applied to the item stored there.
 */
package com.zaltavik

class ItemContentTypeLambda2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
