/*
 * Maps a lazy-list index to the content type of the movie there.
 */
package com.zaltavik

private class OptimizedSeriesWideContentType(
    private val contentType: (Movie) -> Any?,
    private val items: List<Movie>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
