package com.zaltavik

// Default content type for each list item: always null.
object MyDownloadsNullLambda : Function1<Any?, Nothing?> {
    /**
     * Returning null gives every item the same unspecified content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
