/*
 * Supplies the parts a player screen assembles: a login dialog, two full-screen Compose overlays,
 * a holder for the MutableStates the page's scripts update, a plain WebChromeClient, a close
 * helper and a WebViewClient factory. The factory's client keeps no state of its own. It checks
 * every resource request against the ad hosts and reads the ad-block status through the
 * isAdBlockActive lambda each time, so changes take effect on the next request. It lets navigation
 * load only on the stream URL's host and reports each finished page through two callbacks, always
 * in the same order.
 */
package com.zaltavik

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.ByteArrayInputStream

/** Asks the viewer to log in; its button (and dismissing it) is the only way on. */
@Composable
fun PremiumLoginDialog(message: String, onDismiss: () -> Unit) {
    // The outside tap and the "Log in" button both call the same onDismiss, so the dialog cannot
    // tell them apart; any move to a login screen has to happen inside the caller's callback.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Login required") },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Log in") } }
    )
}

/**
 * Shows a centred spinner on NexBrandBlack, with the headline below it and a smaller, dimmer
 * secondary line under that.
 */
@Composable
fun UserFriendlyLoadingScreen(message: String, subMessage: String) {
    Box(Modifier.fillMaxSize().background(NexBrandBlack), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = PlayerColors.accent)
            Spacer(Modifier.height(16.dp))
            Text(message, color = Color.White, fontSize = 16.sp)
            Text(subMessage, color = PlayerColors.textTertiary, fontSize = 12.sp)
        }
    }
}

/**
 * Fills the screen but paints no background, so whatever is drawn beneath it stays visible around
 * the check icon.
 */
@Composable
fun UserFriendlySuccessOverlay() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = PlayerColors.success, modifier = Modifier.size(56.dp))
            Text("Ready to play", color = Color.White, fontSize = 16.sp)
        }
    }
}

/** The Sigma page's `AndroidInterface`: the states its scripts report to. */
class PlayerJsBridge(
    val loadingStage: MutableState<Int>,
    val blockedHosts: MutableState<List<Pair<String, String>>>,
    val isAdBlockActive: MutableState<Boolean>,
    val adsDetected: MutableState<Boolean>,
    val freeAdContentLoaded: MutableState<Boolean>
)

/**
 * Overrides nothing, so a WebView given this client behaves as it would with a stock
 * WebChromeClient.
 */
class PlayerChromeClient : WebChromeClient()

/**
 * Clears the flag before finishing the Activity; a context that is not an Activity only gets the
 * flag cleared and the screen stays open.
 */
fun closePlayer(ctx: Context, flag: MutableState<Boolean>) {
    flag.value = false
    (ctx as? Activity)?.finish()
}

/**
 * Blocks requests to the ad hosts (reporting them unless a clean reload is under way), keeps the page
 * on the stream's own host (other navigations are ad redirects) and reports the page loaded.
 */
fun createSafeAdBlockingWebClient(
    originalUrl: String?,
    blockedDomains: List<Pair<String, String>>,
    loadingStage: Int,
    onContentReady: () -> Unit,
    onPlayerFullyLoaded: () -> Unit,
    onAdsDetected: () -> Unit,
    onAdWarning: () -> Unit,
    isAdBlockActive: () -> Boolean
): WebViewClient {
    // Only the first element of each pair is matched. The set collapses duplicate hosts and makes
    // the per-request lookup cheap.
    val adHosts = blockedDomains.map { it.first }.toSet()
    return object : WebViewClient() {
        // WebView calls this on a worker thread rather than the main thread, so onAdsDetected and
        // isAdBlockActive are invoked from that thread.
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            // Returning null tells WebView to fetch the resource itself as usual.
            if (!AdBlockEngine.isAdUrl(request.url.toString(), adHosts)) return null
            // A matched request is blocked in either case; the report is only skipped while
            // isAdBlockActive() returns true.
            if (!isAdBlockActive()) onAdsDetected()
            // An empty text/plain body replaces the ad, so the page sees a finished but empty load
            // rather than a network error.
            return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // If the target host equals the stream URL's host, returning false lets the WebView
            // load it in place; a navigation to any other host is cancelled by returning true and
            // reported through onAdWarning.
            if (request.url.host == Uri.parse(originalUrl.orEmpty()).host) return false
            onAdWarning()
            return true
        }

        // Runs after every finished load, reloads included, so both callbacks may fire more than
        // once, always onContentReady first.
        override fun onPageFinished(view: WebView, url: String) {
            onContentReady()
            onPlayerFullyLoaded()
        }
    }
}
