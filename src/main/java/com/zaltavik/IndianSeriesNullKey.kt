/*
 * A key function that ignores its item and always returns null.
 */
package com.zaltavik

private object IndianSeriesNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
