/*
 * Fetches one genre's movies and keeps at most seven in the view model's list for that genre. The
 * genre's loading flag is set to false whether the fetch succeeds or throws.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadGenreMovies(genreId: Int, viewModel: MoviesViewModel, genreLoadingStates: MutableState<Map<Int, Boolean>>) {
    try {
        // take(7) keeps the first seven, and a shorter result is kept whole.
        val genreMovies = MovieRepository.getMoviesByGenre(genreId).take(7)
        withContext(Dispatchers.Main) {
            // If genreLists has no entry for genreId, the safe calls skip the list update and only
            // the flag changes.
            viewModel.genreLists[genreId]?.clear()
            viewModel.genreLists[genreId]?.addAll(genreMovies)
            // The map is copied and the copy is assigned, so the state gets a new map instead of
            // an in-place edit.
            genreLoadingStates.value = genreLoadingStates.value.toMutableMap().apply {
                put(genreId, false)
            }
        }
    } catch (e: Exception) {
        // On failure the genre's list keeps its old contents, and only the flag is reset.
        withContext(Dispatchers.Main) {
            genreLoadingStates.value = genreLoadingStates.value.toMutableMap().apply {
                put(genreId, false)
            }
        }
    }
}
