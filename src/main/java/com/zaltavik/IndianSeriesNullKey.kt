package com.zaltavik

/**
 * Ignores its argument and always returns null for any item.
 */
private object IndianSeriesNullKey : (Any?) -> Any? {
    override fun invoke(_data: Any?): Any? = null
}
