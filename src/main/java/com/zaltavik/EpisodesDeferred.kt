/*
 * Suspends to load the episodes of one season, taking the season number from shared state.
 */
package com.zaltavik

import androidx.compose.runtime.MutableIntState

suspend fun episodesDeferred(
    seriesId: Int,
    selectedSeason: MutableIntState
): List<Episode> {
    // The season is read once, so changing the state later does not change this fetch.
    val season = selectedSeason.intValue
    return SeriesRepository.fetchEpisodes(seriesId, season)
}
