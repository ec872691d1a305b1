/*
 * Marks the current server as failed if its page has not loaded 25 seconds after this call, so the
 * watchdog can advance. It only arms when a later server remains.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun playerActivityOnCreateTimeout(
    currentUrl: MutableState<String?>,
    isPageLoaded: MutableState<Boolean>,
    currentServerIndex: MutableState<Int>,
    serverUrls: MutableState<List<Pair<String, String>>>,
    loadFailed: MutableState<Boolean>,
    contentCheckInProgress: MutableState<Boolean>
) {
    if (currentUrl.value != null && !isPageLoaded.value && currentServerIndex.value < serverUrls.value.size - 1) {
        delay(25000)
        // The states are rechecked after the delay because the page may have loaded, failed or
        // started switching in the meantime.
        if (!isPageLoaded.value && !loadFailed.value && !contentCheckInProgress.value) {
            loadFailed.value = true
        }
    }
}
