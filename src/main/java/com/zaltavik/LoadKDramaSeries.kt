/*
 * Fetches Korean series, keeps the first seven and swaps them into the list on the main
 * dispatcher; on an exception the list stays as it was, yet the loading flag still turns off.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadKDramaSeries(
    kdrama: SnapshotStateList<Movie>,
    isKDramaLoading: MutableState<Boolean>
) {
    try {
        val data = MovieRepository.getKoreanSeries().take(7)
        withContext(Dispatchers.Main) {
            kdrama.clear()
            kdrama.addAll(data)
            isKDramaLoading.value = false
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            isKDramaLoading.value = false
        }
    }
}
