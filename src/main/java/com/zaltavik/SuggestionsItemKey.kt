/*
 * Turns an item-level key function into an index-based one by applying it to items[index].
 */
package com.zaltavik

internal class SuggestionsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Suggestion>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
