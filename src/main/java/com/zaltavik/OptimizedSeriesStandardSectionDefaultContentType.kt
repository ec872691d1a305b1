package com.zaltavik

/**
 * Default content type for the standard row items: none.
 */
object OptimizedSeriesStandardSectionDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Returning null gives every item the same content type, so the lazy list can reuse the slots
     * of any item for any other.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
