/*
 * Searches the repository with the query's current text and flags each returned item as non-movie.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

suspend fun seriesResults(query: MutableState<String>): List<Movie> {
    return SeriesRepository.searchSeries(query.value).apply {
        forEach { movie -> movie.isMovie = false } // Mark all results as series
    }
}
