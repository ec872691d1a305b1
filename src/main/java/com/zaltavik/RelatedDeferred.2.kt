package com.zaltavik

/**
 * Suspends until SeriesRepository returns series similar to this one.
 */
suspend fun relatedDeferred(seriesId: Int): List<Movie> {
    return SeriesRepository.fetchSimilarSeries(seriesId)
}
