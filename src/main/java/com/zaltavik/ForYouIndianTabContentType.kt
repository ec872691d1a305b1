/*
 * Maps an index to contentType(items[index]), which may be null; out-of-range indexes throw.
 */
package com.zaltavik

class ForYouIndianTabContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
