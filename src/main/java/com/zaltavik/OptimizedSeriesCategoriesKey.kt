/*
 * Turns a per-category key function into an index-based key by looking up the category at that
 * index.
 */
package com.zaltavik

// Key function for categories
private class OptimizedSeriesCategoriesKey(
    private val key: (SeriesCategoryItem) -> Any,
    private val items: List<SeriesCategoryItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val category = items[index]
        return key(category)
    }
}
