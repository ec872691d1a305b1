/*
 * Replaces the view model's Korean list with the fetched movies, then clears the loading flag.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

internal fun updateKorean(
    viewModel: MoviesViewModel,
    koreanMovies: List<Movie>,
    isKoreanLoading: MutableState<Boolean>
) {
    viewModel.korean.clear()
    viewModel.korean.addAll(koreanMovies)
    isKoreanLoading.value = false
}
