package com.zaltavik

class GlassTabBarItemType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Every item shares the same (null) content type
    override fun invoke(index: Int): Any? {
        // Reading the item keeps the out-of-range failure of the key lambda; the content type
        // itself is always null.
        items[index]
        return null
    }
}
