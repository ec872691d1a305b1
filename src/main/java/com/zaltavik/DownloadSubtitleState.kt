package com.zaltavik

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Looks for a subtitle matching the download, then updates [hasSubtitle] on the main thread. */
suspend fun loadSubtitleState(download: DownloadedMovie, hasSubtitle: MutableState<Boolean>) {
    // The lookup runs on the caller's dispatcher; only the state write is moved to the main
    // thread.
    val found = findMatchingSubtitle(download.filePath) != null

    withContext(Dispatchers.Main) {
        hasSubtitle.value = found
    }
}
