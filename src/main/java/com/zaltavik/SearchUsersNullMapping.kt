package com.zaltavik

/**
 * Default content type mapping for lazy list items: always null.
 */
internal object SearchUsersNullMapping : (Any?) -> Nothing? {
    /**
     * Null here means all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
