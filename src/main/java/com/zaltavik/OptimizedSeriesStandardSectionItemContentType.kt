package com.zaltavik

/**
 * Maps a row index to the content type of the movie at that position.
 */
class OptimizedSeriesStandardSectionItemContentType(private val contentType: Function1<Movie, Any?>, private val items: List<Movie>) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        // The index must fall inside the same items list that the key mapping and the content
        // renderer use.
        return contentType.invoke(items[index])
    }
}
