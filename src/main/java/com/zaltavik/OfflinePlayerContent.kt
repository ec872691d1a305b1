package com.zaltavik

import androidx.compose.runtime.Composable

// Content composed by OfflinePlayerActivity.onCreate: shows the offline player and closes the activity on back.
internal class OfflinePlayerContent(
    private val activity: OfflinePlayerActivity,
    private val filePath: String,
    private val movieTitle: String
) {

    /**
     * Emits the activity's player screen; the lambda runs on back and finishes the activity.
     */
    @Composable
    fun Content() {
        activity.OfflinePlayerScreen(filePath, movieTitle) { activity.finish() }
    }
}
