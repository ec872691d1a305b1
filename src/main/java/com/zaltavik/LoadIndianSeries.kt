/*
 * Loads popular Hindi-language series into a Compose snapshot list, switching to the main
 * dispatcher for every state write; the loading flag ends false whether the fetch succeeds or
 * throws.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadIndianSeries(
    indianSeries: SnapshotStateList<Movie>,
    isIndianLoading: MutableState<Boolean>
) {
    try {
        val url = MovieRepository.url("/discover/tv", "with_original_language" to "hi", "sort_by" to "popularity.desc")
        val data = MovieRepository.fetchSeries(url).take(7)
        withContext(Dispatchers.Main) {
            // Clearing first replaces the earlier results rather than appending to them.
            indianSeries.clear()
            indianSeries.addAll(data)
            isIndianLoading.value = false
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            isIndianLoading.value = false
        }
    }
}
