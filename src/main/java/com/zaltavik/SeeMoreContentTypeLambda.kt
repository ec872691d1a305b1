package com.zaltavik

class SeeMoreContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items share a single content type, so none is reported
    override fun invoke(i: Int): Any? {
        // The lookup is kept, so an out-of-range index still throws here.
        items[i]
        return null
    }
}
