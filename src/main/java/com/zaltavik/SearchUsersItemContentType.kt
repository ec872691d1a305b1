package com.zaltavik

/**
 * Maps a lazy list index to the content type of the item at that index.
 */
class SearchUsersItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must lie within the list, or IndexOutOfBoundsException is thrown.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
