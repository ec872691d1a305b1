/*
 * Replaces the view model's Bollywood list with the fetched movies, then clears the loading flag.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

internal fun updateBollywood(
    viewModel: MoviesViewModel,
    bollywoodMovies: List<Movie>,
    isBollywoodLoading: MutableState<Boolean>
) {
    viewModel.bollywood.clear()
    viewModel.bollywood.addAll(bollywoodMovies)
    isBollywoodLoading.value = false
}
