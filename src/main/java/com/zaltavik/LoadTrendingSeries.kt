/*
 * Fetches trending series, keeps at most seven, and on the main dispatcher passes them with the
 * featured and trending loading flags to seriesTrendingLoaded. On any exception,
 * seriesTrendingLoadingEnded receives only the two flags, and the list is not passed on.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadTrendingSeries(
    trendingMovies: SnapshotStateList<Movie>,
    isFeaturedLoading: MutableState<Boolean>,
    isTrendingLoading: MutableState<Boolean>,
) {
    try {
        // Fetch trending series
        val series: List<Movie> = MovieRepository.getTrendingSeries().take(7)
        withContext(Dispatchers.Main) {
            // Both helpers return a value that is called with this, the CoroutineScope that
            // withContext provides.
            seriesTrendingLoaded(
                trendingMovies,
                series,
                isFeaturedLoading,
                isTrendingLoading
            )(this)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            seriesTrendingLoadingEnded(
                isFeaturedLoading,
                isTrendingLoading
            )(this)
        }
    }
}
