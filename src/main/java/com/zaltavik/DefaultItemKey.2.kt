package com.zaltavik

/**
 * Returning null leaves the lazy list to fall back on its positional default key.
 */
private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
