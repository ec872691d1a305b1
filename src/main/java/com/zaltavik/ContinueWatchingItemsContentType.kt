/*
 * Returns the caller's content type for the movie at a list index.
 */
package com.zaltavik

class ContinueWatchingItemsContentType(
    private val contentType: (movie: Movie) -> Any?,
    private val items: List<Movie>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
