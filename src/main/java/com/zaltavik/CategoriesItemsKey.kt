/*
 * Returns the caller's key for the category at a list index.
 */
package com.zaltavik

class CategoriesItemsKey(private val key: (category: CategoryItem) -> Any, private val items: List<CategoryItem>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
