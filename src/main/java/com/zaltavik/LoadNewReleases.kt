/*
 * Fills the view model's new-release list with at most seven movies from MovieRepository, then
 * clears the loading flag.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadNewReleases(viewModel: MoviesViewModel, isNewReleasesLoading: MutableState<Boolean>) {
    try {
        val newMovies = MovieRepository.getNewlyReleasedMovies().take(7)
        withContext(Dispatchers.Main) {
            // Clearing first makes a reload replace the old entries rather than append to them.
            viewModel.newReleases.clear()
            viewModel.newReleases.addAll(newMovies)
            isNewReleasesLoading.value = false
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            isNewReleasesLoading.value = false
        }
    }
}
