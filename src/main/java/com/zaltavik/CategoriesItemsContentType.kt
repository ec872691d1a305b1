/*
 * Returns the caller's content type for the category at a list index.
 */
package com.zaltavik

class CategoriesItemsContentType(
    private val contentType: (category: CategoryItem) -> Any?,
    private val items: List<CategoryItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
