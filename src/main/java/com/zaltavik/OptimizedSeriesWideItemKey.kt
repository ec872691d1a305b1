/*
 * Maps a lazy-list index to the key of the movie there.
 */
package com.zaltavik

private class OptimizedSeriesWideItemKey(
    private val key: (Movie) -> Any,
    private val items: List<Movie>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
