package com.zaltavik

/**
 * Maps a lazy list index to the key of the item at that index.
 */
class SearchUsersItemKey(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException for an index outside the list; keys must be unique.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
