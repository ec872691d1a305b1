/*
 * Fetches Bollywood movies from MovieRepository, keeps at most the first seven, and applies them
 * through updateBollywood on the main dispatcher.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadBollywood(
    viewModel: MoviesViewModel,
    isBollywoodLoading: MutableState<Boolean>
) {
    try {
        val bollywoodMovies = MovieRepository.getBollywoodMovies().take(7)
        withContext(Dispatchers.Main) {
            updateBollywood(viewModel, bollywoodMovies, isBollywoodLoading)
        }
    } catch (e: Exception) {
        // A failed fetch keeps the current list and only stops the loading indicator.
        withContext(Dispatchers.Main) { finishBollywoodLoading(isBollywoodLoading) }
    }
}
