/*
 * Gives every index a null content type after reading that list entry.
 */
package com.zaltavik

private class OptimizedSeriesTrendingNoContentType(
    private val items: List<Movie>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
