/*
 * Adapts a per-item content-type lambda to an index-based lookup over items.
 */
package com.zaltavik

class CountryChipRowItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
