/*
 * Maps an index to the content type of the Movie at that position through the supplied contentType
 * function.
 */
package com.zaltavik

private class OptimizedSeriesCompactContentType(
    private val contentType: (Movie) -> Any?,
    private val items: List<Movie>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val movie = items[index]
        return contentType(movie)
    }
}
