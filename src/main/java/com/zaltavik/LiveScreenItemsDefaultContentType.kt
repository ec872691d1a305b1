/*
 * Content-type function that gives every lazy-list item a null content type.
 */
package com.zaltavik

object LiveScreenItemsDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
