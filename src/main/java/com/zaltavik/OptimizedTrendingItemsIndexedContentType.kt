/*
 * By default, trending items get a content type of null for every index and movie, so all of them
 * share one type.
 */
package com.zaltavik

internal val OptimizedTrendingItemsIndexedContentType: (Int, Movie) -> Any? = { _, _ -> null }
