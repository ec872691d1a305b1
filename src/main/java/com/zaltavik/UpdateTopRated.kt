/*
 * Replaces the view model's top-rated list with the given movies and marks loading finished.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

fun updateTopRated(viewModel: MoviesViewModel, topMovies: List<Movie>, isTopRatedLoading: MutableState<Boolean>) {
    viewModel.topRated.clear()
    viewModel.topRated.addAll(topMovies)
    isTopRatedLoading.value = false
}
