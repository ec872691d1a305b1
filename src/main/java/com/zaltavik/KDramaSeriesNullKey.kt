package com.zaltavik

/**
 * Ignores its argument and always returns null for any item.
 */
private object KDramaSeriesNullKey : (Any?) -> Any? {
    override fun invoke(_data: Any?): Any? = null
}
