/*
 * Loads up to seven trending movies into the view model, writing state on the main dispatcher and
 * clearing both the banner and trending loading flags.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadTrendingMovies(viewModel: MoviesViewModel, isBannerLoading: MutableState<Boolean>, isTrendingLoading: MutableState<Boolean>) {
    try {
        val trendingMovies = MovieRepository.getTrendingMovies().take(7)
        withContext(Dispatchers.Main) {
            viewModel.trending.clear()
            viewModel.trending.addAll(trendingMovies)
            isBannerLoading.value = false
            isTrendingLoading.value = false
        }
    } catch (e: Exception) {
        // A failure still clears both flags and keeps the previous list.
        withContext(Dispatchers.Main) {
            isBannerLoading.value = false
            isTrendingLoading.value = false
        }
    }
}
