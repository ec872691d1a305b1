/*
 * Replaces one genre's list contents with new data and marks that genre as done loading by
 * reassigning a copied state map.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

fun updateGenreSeries(
    genreLists: Map<Int, SnapshotStateList<Movie>>,
    genreId: Int,
    data: List<Movie>,
    genreLoadingStates: MutableState<Map<Int, Boolean>>
) {
    // With no list for genreId, nothing is replaced but the flag is still set.
    genreLists[genreId]?.clear()
    genreLists[genreId]?.addAll(data)

    val currentStates = genreLoadingStates.value.toMutableMap()
    currentStates[genreId] = false
    genreLoadingStates.value = currentStates
}
