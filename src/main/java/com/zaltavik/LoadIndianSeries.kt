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
        val url = "https://api.themoviedb.org/3/discover/tv?api_key=YOUR_TMDB_API_KEY&with_original_language=hi&sort_by=popularity.desc"
        // Only the first seven results are kept for the row.
        val data = MovieRepository.fetchSeries(url).take(7)
        withContext(Dispatchers.Main) {
            indianSeries.clear()
            indianSeries.addAll(data)
            isIndianLoading.value = false
        }
    } catch (e: Exception) {
        // On failure the previous list contents stay in place. Only the loading flag is cleared,
        // so the row stops showing as loading.
        withContext(Dispatchers.Main) {
            isIndianLoading.value = false
        }
    }
}
