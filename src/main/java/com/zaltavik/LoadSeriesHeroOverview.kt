/*
 * Fetches the show's series details by id and writes their overview into the given state, or a
 * fixed fallback message.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

internal suspend fun loadSeriesHeroOverview(
    show: Movie,
    seriesOverview: MutableState<String>,
) {
    val detail = SeriesRepository.fetchSeriesDetails(show.id)
    // A null detail falls through to the fallback text, so the state always gets a value.
    seriesOverview.value = detail?.overview ?: "No description available."
}
