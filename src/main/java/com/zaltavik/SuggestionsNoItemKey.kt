/*
 * An item-level function that returns null for every input, whatever item it is given.
 */
package com.zaltavik

internal object SuggestionsNoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
