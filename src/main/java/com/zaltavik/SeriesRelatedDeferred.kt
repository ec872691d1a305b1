/*
 * Suspends to fetch series similar to the given id, as Movie items, from SeriesRepository.
 */
package com.zaltavik

suspend fun seriesRelatedDeferred(seriesId: Int): List<Movie> {
    return SeriesRepository.fetchSimilarSeries(seriesId)
}
