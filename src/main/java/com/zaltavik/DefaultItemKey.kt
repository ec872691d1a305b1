/*
 * Maps every item to null, whatever its value.
 */
package com.zaltavik

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
