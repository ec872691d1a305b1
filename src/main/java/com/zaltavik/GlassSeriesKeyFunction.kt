/*
 * Resolves a lazy-list key by index, passing items[index] to the key lambda.
 */
package com.zaltavik

import kotlin.jvm.internal.Lambda

class GlassSeriesKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?>, Lambda<Any?>(1) {
    override fun invoke(index: Int): Any? = key(items[index])
}
