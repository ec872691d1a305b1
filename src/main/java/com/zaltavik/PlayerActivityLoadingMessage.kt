/*
 * Picks the loading text matching the current server index, falling back to a generic message
 * whenever the index lies outside the list.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

fun loadingMessageEffect(
    loadingMessages: List<String>,
    currentServerIndex: MutableState<Int>,
    currentLoadingMessage: MutableState<String>
) {
    currentLoadingMessage.value = if (currentServerIndex.value in 0..loadingMessages.lastIndex) {
        loadingMessages[currentServerIndex.value]
    } else {
        "Optimizing playback..."
    }
}
