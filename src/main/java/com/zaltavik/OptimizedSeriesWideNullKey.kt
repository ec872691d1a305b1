/*
 * A shared function object that returns null for any argument.
 */
package com.zaltavik

private object OptimizedSeriesWideNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
