/*
 * Maps an index to key(items[index]); an out-of-range index throws from the list lookup.
 */
package com.zaltavik

class AllChannelsTabGridKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
