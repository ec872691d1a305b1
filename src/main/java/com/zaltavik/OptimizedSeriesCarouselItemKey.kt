/*
 * Turns a (position, Movie) key function into an index-only key by looking up the Movie at that
 * index.
 */
package com.zaltavik

// Key function for carousel items
private class OptimizedSeriesCarouselItemKey(
    private val key: (Int, Movie) -> Any,
    private val items: List<Movie>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
