/*
 * Fetches up to seven series for one genre from MovieRepository, then calls updateGenreSeries on
 * the main dispatcher with the shared lists and loading-state map. If the fetch or the update
 * throws an Exception, resetGenreLoading runs for the same genre on the main dispatcher instead.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SeriesGenreLoader(
    private val genreId: Int,
    private val genreLists: Map<Int, SnapshotStateList<Movie>>,
    private val genreLoadingStates: MutableState<Map<Int, Boolean>>
) {
    suspend operator fun invoke() {
        try {
            // take(7) keeps at most seven items, so a shorter result is passed on whole.
            val series = MovieRepository.getSeriesByGenre(genreId).take(7)
            // Switching to Dispatchers.Main puts the writes to the shared Compose state on the UI
            // thread.
            withContext(Dispatchers.Main) {
                updateGenreSeries(
                    genreLists = genreLists,
                    genreId = genreId,
                    data = series,
                    genreLoadingStates = genreLoadingStates
                )
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                resetGenreLoading(
                    genreLoadingStates = genreLoadingStates,
                    genreId = genreId
                )
            }
        }
    }
}
