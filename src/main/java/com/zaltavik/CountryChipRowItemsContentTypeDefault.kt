/*
 * Default content-type lambda that returns null for any item passed in.
 */
package com.zaltavik

object CountryChipRowItemsContentTypeDefault : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
