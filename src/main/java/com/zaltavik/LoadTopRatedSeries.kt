/*
 * Loads top-rated series from the "/tv/top_rated" path into a shared snapshot list and ends the
 * top-rated loading state on success or failure.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadTopRatedSeries(
    topRatedMovies: SnapshotStateList<Movie>,
    isTopRatedLoading: MutableState<Boolean>,
) {
    try {
        // Fetch top-rated series
        val series: List<Movie> = MovieRepository.fetchSeries(MovieRepository.url("/tv/top_rated")).take(7)

        withContext(Dispatchers.Main) {
            topRatedMovies.clear()
            topRatedMovies.addAll(series)
            setTopRatedLoading(isTopRatedLoading, false)
        }
    } catch (e: Exception) {
        // Failures leave the existing list untouched.
        withContext(Dispatchers.Main) { setTopRatedLoading(isTopRatedLoading, false) }
    }
}
