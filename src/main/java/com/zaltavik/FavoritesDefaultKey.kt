package com.zaltavik

/**
 * Yields null regardless of the item, matching the Nothing? return type.
 */
object FavoritesDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null  // Return null as Nothing?
}
