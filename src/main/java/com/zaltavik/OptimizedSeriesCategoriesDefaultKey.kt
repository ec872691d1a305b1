/*
 * Fallback key function that ignores its argument and always returns null.
 */
package com.zaltavik

private object OptimizedSeriesCategoriesDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
