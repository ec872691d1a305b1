/*
 * Returns the caller's key for the movie at a list index.
 */
package com.zaltavik

class CompactItemsKey(private val key: (movie: Movie) -> Any, private val items: List<Movie>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
