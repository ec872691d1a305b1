/*
 * Adapts a key function that takes index and movie into a lookup by index alone.
 */
package com.zaltavik

private class OptimizedSeriesTrendingItemKey(
    private val key: (Int, Movie) -> Any,
    private val items: List<Movie>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
