/*
 * Adapts a two-argument key function to index lookup over items.
 */
package com.zaltavik

class GlassTabBarItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
