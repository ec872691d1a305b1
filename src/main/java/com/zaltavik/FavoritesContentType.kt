/*
 * Maps a list index to the content type of that item.
 */
package com.zaltavik

class FavoritesContentType(private val contentType: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
