/*
 * Turns a list index into a key computed from both the index and the item at it.
 */
package com.zaltavik

class SeeMoreKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
