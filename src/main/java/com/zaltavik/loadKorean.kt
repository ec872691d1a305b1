/*
 * Fetches Korean movies from MovieRepository, keeps at most the first seven, and applies them
 * through updateKorean on the main dispatcher.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadKorean(
    viewModel: MoviesViewModel,
    isKoreanLoading: MutableState<Boolean>
) {
    try {
        val koreanMovies = MovieRepository.getKoreanMovies().take(7)
        withContext(Dispatchers.Main) {
            updateKorean(viewModel, koreanMovies, isKoreanLoading)
        }
    } catch (e: Exception) {
        // A failed fetch keeps the current list and only stops the loading indicator.
        withContext(Dispatchers.Main) { finishKoreanLoading(isKoreanLoading) }
    }
}
