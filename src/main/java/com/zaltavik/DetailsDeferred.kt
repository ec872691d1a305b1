/*
 * Suspends while SeriesRepository loads one series' details and returns its nullable result
 * unchanged.
 */
package com.zaltavik

suspend fun detailsDeferred(seriesId: Int): SeriesDetail? {
    return SeriesRepository.fetchSeriesDetails(seriesId)
}
