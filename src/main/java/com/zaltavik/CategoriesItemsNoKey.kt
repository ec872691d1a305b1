/*
 * Shared function that ignores its argument and always returns null.
 */
package com.zaltavik

object CategoriesItemsNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
