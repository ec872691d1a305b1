/*
 * Key function that ignores its item and always returns null.
 */
package com.zaltavik

object ContinueWatchingDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
