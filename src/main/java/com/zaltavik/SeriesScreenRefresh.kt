package com.zaltavik

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

/** Replaces the trending series with [data] and ends the banner and trending loading states. */
internal fun seriesTrendingLoaded(
    trending: SnapshotStateList<Movie>,
    data: List<Movie>,
    isBannerLoading: MutableState<Boolean>,
    isTrendingLoading: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    trending.clear()
    trending.addAll(data)
    isBannerLoading.value = false
    isTrendingLoading.value = false
}

/** Ends the banner and trending loading states without touching the trending list. */
internal fun seriesTrendingLoadingEnded(
    isBannerLoading: MutableState<Boolean>,
    isTrendingLoading: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    isBannerLoading.value = false
    isTrendingLoading.value = false
}
