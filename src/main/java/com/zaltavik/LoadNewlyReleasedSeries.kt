/*
 * Loads newly released series into a shared snapshot list and switches off the new-releases
 * loading flag, whether the fetch succeeds or fails.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadNewlyReleasedSeries(
    newlyReleasedMovies: SnapshotStateList<Movie>,
    isNewReleasesLoading: MutableState<Boolean>,
) {
    try {
        // Fetch newly released series
        val series: List<Movie> = MovieRepository.getNewlyReleasedSeries().take(7)
        // Clearing before adding replaces the list rather than appending, so a repeat load leaves
        // only the latest series.
        withContext(Dispatchers.Main) {
            newlyReleasedMovies.clear()
            newlyReleasedMovies.addAll(series)
            setNewReleasesLoading(isNewReleasesLoading, false)
        }
    } catch (e: Exception) {
        // On any exception the list keeps its previous contents and only the flag is reset.
        withContext(Dispatchers.Main) { setNewReleasesLoading(isNewReleasesLoading, false) }
    }
}
