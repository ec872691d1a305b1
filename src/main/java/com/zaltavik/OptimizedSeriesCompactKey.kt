/*
 * Turns a per-Movie key function into an index-based key by looking up the Movie at that index.
 */
package com.zaltavik

// Key function for compact grid
private class OptimizedSeriesCompactKey(
    private val key: (Movie) -> Any,
    private val items: List<Movie>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val movie = items[index]
        return key(movie)
    }
}
