/*
 * Turns an item-level contentType function into an index-based one by applying it to items[index].
 */
package com.zaltavik

internal class SuggestionsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Suggestion>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
