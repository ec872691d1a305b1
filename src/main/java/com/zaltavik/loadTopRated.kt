/*
 * Fetches top-rated movies from MovieRepository, keeps at most the first seven, and applies them
 * through updateTopRated on the main dispatcher.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadTopRated(
    viewModel: MoviesViewModel,
    isTopRatedLoading: MutableState<Boolean>
) {
    try {
        val topRated = MovieRepository.getTopRatedMovies().take(7)
        withContext(Dispatchers.Main) {
            updateTopRated(viewModel, topRated, isTopRatedLoading)
        }
    } catch (e: Exception) {
        // A failed fetch keeps the current list and only stops the loading indicator.
        withContext(Dispatchers.Main) { finishTopRatedLoading(isTopRatedLoading) }
    }
}
