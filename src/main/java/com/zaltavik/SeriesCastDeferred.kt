/*
 * Suspends to fetch the cast list for a series id from SeriesRepository.
 */
package com.zaltavik

suspend fun seriesCastDeferred(seriesId: Int): List<Actor> {
    return SeriesRepository.fetchCast(seriesId)
}
