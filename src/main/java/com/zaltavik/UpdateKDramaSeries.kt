/*
 * Replaces the K-drama list's contents with every given series, with no limit on count, then
 * clears the K-drama loading flag.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

fun updateKDramaSeries(
    kdramaMovies: SnapshotStateList<Movie>,
    series: List<Movie>,
    isKDramaLoading: MutableState<Boolean>,
) {
    kdramaMovies.clear()
    kdramaMovies.addAll(series)
    setKDramaLoading(isKDramaLoading, false)
}
