/*
 * Maps a list index to the content type of the item at that index.
 */
package com.zaltavik

// Content type provider: returns `contentType(items[index])`.
class MyDownloadsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        items[index].let { contentType(it) }
}
