/*
 * Reacts to loadFailed by moving to the next server in serverUrls. On the last server, it gives up
 * and shows the WebView as it is. contentCheckInProgress guards the step, so overlapping runs skip
 * it during the 300 ms pause.
 */
package com.zaltavik

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun playerActivityOnCreateWatchdog(
    loadFailed: MutableState<Boolean>,
    serverUrls: MutableState<List<Pair<String, String>>>,
    contentCheckInProgress: MutableState<Boolean>,
    currentServerIndex: MutableState<Int>,
    loadingServerName: MutableState<String>,
    currentUrl: MutableState<String?>,
    isPageLoaded: MutableState<Boolean>,
    webViewVisible: MutableState<Boolean>,
    showServerSwitchToast: MutableState<Boolean>,
    webViewRef: MutableState<WebView?>
) {
    if (loadFailed.value && serverUrls.value.isNotEmpty() && !contentCheckInProgress.value) {
        contentCheckInProgress.value = true
        delay(300)
        // With three servers at index 1, this moves to index 2. At index 2, the else branch runs
        // instead.
        if (currentServerIndex.value < serverUrls.value.size - 1) {
            currentServerIndex.value++
            val nextServer = serverUrls.value[currentServerIndex.value]
            loadingServerName.value = nextServer.first
            currentUrl.value = nextServer.second
            // Resetting isPageLoaded and loadFailed lets the timeout check arm again for the new
            // server.
            loadFailed.value = false
            isPageLoaded.value = false
            webViewVisible.value = false
            showServerSwitchToast.value = true
            contentCheckInProgress.value = false
            webViewRef.value?.loadUrl(nextServer.second)
        } else {
            // Clearing loadFailed with no next server left stops further retries.
            loadFailed.value = false
            webViewVisible.value = true
            contentCheckInProgress.value = false
        }
    }
}
