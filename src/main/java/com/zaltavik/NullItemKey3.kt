package com.zaltavik

// Default lazy-list item mapping that yields no value.
object NullItemKey3 : (Any?) -> Nothing? {
    /**
     * Returning null lets the list fall back to its default per-position behaviour.
     */
    override fun invoke(value: Any?): Nothing? = null
}
