package com.zaltavik

import kotlin.jvm.internal.Lambda

/**
 * Key lambda that ignores its argument and always returns null.
 */
object GlassSeriesNullKeyFunction : Function1<Any?, Nothing?>, Lambda<Nothing?>(1) {
    override fun invoke(it: Any?): Nothing? = null
}
