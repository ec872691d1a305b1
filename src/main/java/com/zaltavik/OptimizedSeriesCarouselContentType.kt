package com.zaltavik

// Content type function
private class OptimizedSeriesCarouselContentType(
    private val items: List<Movie>
) : (Int) -> Any? {
    /**
     * Every item gets the same null content type, whatever the movie.
     */
    override fun invoke(index: Int): Any? {
        // Reading the item keeps the bounds check; a bad index throws.
        items[index]
        // Return null for lazy items
        return null
    }
}
