/*
 * Turns a grid index into the key produced for items[index].
 */
package com.zaltavik

class ItemKeyLookup(private val key: (Any?) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
