/*
 * Marks one genre as done loading by assigning a new map copy rather than mutating.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

fun resetGenreLoading(
    genreLoadingStates: MutableState<Map<Int, Boolean>>,
    genreId: Int
) {
    val currentStates = genreLoadingStates.value.toMutableMap()
    currentStates[genreId] = false
    genreLoadingStates.value = currentStates
}
