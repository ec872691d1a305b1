/*
 * Maps an index to the content type of the category at that position by calling the supplied
 * contentType function.
 */
package com.zaltavik

private class OptimizedSeriesCategoriesContentType(
    private val contentType: (SeriesCategoryItem) -> Any?,
    private val items: List<SeriesCategoryItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val category = items[index]
        return contentType(category)
    }
}
