/*
 * By default, top-rated items get a content type of null for every movie, so all of them share one
 * type.
 */
package com.zaltavik

internal val OptimizedTopRatedItemsContentType: (Movie) -> Any? = { null }
