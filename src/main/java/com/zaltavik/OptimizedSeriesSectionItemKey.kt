package com.zaltavik

/**
 * Maps a row index to the key of the movie at that position.
 */
class OptimizedSeriesSectionItemKey(private val key: Function1<Movie, Any>, private val items: List<Movie>) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any {
        // Throws if the index is outside items. Compose needs keys that are unique in the row and
        // stable between recompositions.
        return key.invoke(items[index])
    }
}
