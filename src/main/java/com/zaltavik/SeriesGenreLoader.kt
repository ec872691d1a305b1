package com.zaltavik

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads one genre's series into its Compose list and records the outcome in the shared
 * loading-state map.
 */
private class SeriesGenreLoader(
    private val genreId: Int,
    private val genreLists: Map<Int, SnapshotStateList<Movie>>,
    private val genreLoadingStates: MutableState<Map<Int, Boolean>>
) {
    suspend operator fun invoke() {
        try {
            // Only the first 7 series are kept for the row.
            val series = MovieRepository.getSeriesByGenre(genreId).take(7)
            // Snapshot state lists and MutableState are updated on the main thread.
            withContext(Dispatchers.Main) {
                loadGenreInto(
                    genreLists = genreLists,
                    genreId = genreId,
                    items = series,
                    genreLoadingStates = genreLoadingStates
                )
            }
        } catch (e: Exception) {
            // Any exception, network or otherwise, marks just this genre as failed.
            withContext(Dispatchers.Main) {
                markGenreLoadFailed(
                    genreLoadingStates = genreLoadingStates,
                    genreId = genreId
                )
            }
        }
    }
}
