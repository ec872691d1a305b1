/*
 * Turns a per-item content-type function into one taking a list index.
 */
package com.zaltavik

 private class ForYouIndianContentType<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>,
    ) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
