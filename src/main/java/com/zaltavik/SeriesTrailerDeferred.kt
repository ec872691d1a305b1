/*
 * Suspends to fetch a series' trailer key from SeriesRepository. A null result passes through
 * unchanged.
 */
package com.zaltavik

suspend fun seriesTrailerDeferred(seriesId: Int): String? {
    return SeriesRepository.fetchTrailerKey(seriesId)
}
