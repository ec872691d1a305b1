package com.zaltavik

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.json.JSONObject
import java.io.ByteArrayInputStream

/** What PlayerActivity hands its screen once the servers are known. */
data class PlayerActivityConstruction(
    val contentId: Int,
    val isMovie: Boolean,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val serverUrls: SnapshotStateList<Pair<String, String>>,
    val initialUrl: String,
    val initialServerName: String,
    val blockedDomains: Set<String>,
    val referrerUrl: String,
    val customUserAgent: String
)

val NexBrandBlack = Color(0xFF0B0B0F)

@Composable
fun PinchToZoomHint() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = "Pinch to zoom",
            color = Color.White,
            fontSize = 14.sp,
            modifier = Modifier
                .background(Color(0xAA000000), RoundedCornerShape(20.dp))
                .padding(horizontal = 18.dp, vertical = 10.dp)
        )
    }
}

/** The JS receiver of [IframeBridge.BRIDGE_SCRIPT]: the page's player reports itself found. */
class ArtBridgeReceiver(private val onFound: () -> Unit) {
    @JavascriptInterface
    fun onMessage(json: String) {
        // JavaScript interface methods run on a WebView background thread, so the callback is
        // posted to the main looper before it touches Compose state. Messages whose type is not
        // "found" are ignored, and input that is not a JSON object throws JSONException.
        if (JSONObject(json).optString("type") == "found") Handler(Looper.getMainLooper()).post(onFound)
    }
}

/**
 * The online player: the chosen server's page in a WebView (referrer and user agent set, ad domains
 * blocked, the bridge injected into player pages), a row to switch servers, and the failover run by
 * the timeout and watchdog helpers.
 */
@Composable
fun PlayerActivityScreen(
    modifier: Modifier,
    construction: PlayerActivityConstruction,
    fireDatabase: FirebaseDatabase,
    auth: FirebaseAuth,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Headers passed to loadUrl go only with that one request. Requests the page makes later do
    // not carry this Referer.
    val headers = mapOf("Referer" to construction.referrerUrl)
    // These states are remembered without keys, so they keep their first values even if a
    // different construction is passed later.
    val serverUrls = remember { mutableStateOf<List<Pair<String, String>>>(construction.serverUrls) }
    val currentUrl = remember { mutableStateOf<String?>(construction.initialUrl) }
    val loadingServerName = remember { mutableStateOf(construction.initialServerName) }
    // The switch row highlights entry 0 until a server is tapped, whatever initialUrl is.
    val currentServerIndex = remember { mutableStateOf(0) }
    val isPageLoaded = remember { mutableStateOf(false) }
    val loadFailed = remember { mutableStateOf(false) }
    val contentCheckInProgress = remember { mutableStateOf(false) }
    val webViewVisible = remember { mutableStateOf(false) }
    val showServerSwitchToast = remember { mutableStateOf(false) }
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    val pinchHintShown = remember { mutableStateOf(false) }
    val showPinchHint = remember { mutableStateOf(false) }
    val currentLoadingMessage = remember { mutableStateOf("") }
    val showCaption = remember { mutableStateOf(true) }
    val loadingMessages = listOf("Loading your stream...", "Switching to a faster server...", "Trying another server...")
    val montserratRegular = remember { FontFamily(Font(R.font.montserrat_regular)) }
    val pulseAlpha = rememberInfiniteTransition(label = "pulse")
        .animateFloat(0.4f, 1f, infiniteRepeatable(tween(900), RepeatMode.Reverse), label = "pulse")

    // A change of either key cancels the running timeout and starts a new one. A finished load or
    // a new URL therefore ends the pending wait.
    LaunchedEffect(currentUrl.value, isPageLoaded.value) {
        playerActivityOnCreateTimeout(currentUrl, isPageLoaded, currentServerIndex, serverUrls, loadFailed, contentCheckInProgress)
    }
    // Keyed only on loadFailed, so the watchdog starts again each time the flag flips, including
    // back to false.
    LaunchedEffect(loadFailed.value) {
        playerActivityOnCreateWatchdog(
            loadFailed, serverUrls, contentCheckInProgress, currentServerIndex, loadingServerName,
            currentUrl, isPageLoaded, webViewVisible, showServerSwitchToast, webViewRef
        )
    }
    LaunchedEffect(showServerSwitchToast.value) { playerActivityOnCreateToast(context, showServerSwitchToast) }
    LaunchedEffect(currentServerIndex.value) { loadingMessageEffect(loadingMessages, currentServerIndex, currentLoadingMessage) }
    LaunchedEffect(webViewVisible.value) { pinchHintEffect(webViewVisible, pinchHintShown, showPinchHint) }

    Box(modifier.background(NexBrandBlack)) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                WebView(ctx).apply {
                    // JavaScript is needed both for the players and for the bridge interface
                    // below. Turning off the gesture requirement lets media start without a tap.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.mediaPlaybackRequiresUserGesture = false
                    // Pinch zoom stays on while the on-screen zoom buttons are hidden, which is
                    // why the pinch hint exists.
                    settings.builtInZoomControls = true
                    settings.displayZoomControls = false
                    settings.userAgentString = construction.customUserAgent
                    // Pages reach this object as the global ArtBridgeReceiver. Either this
                    // callback or onPageFinished reveals the WebView. Whichever comes second just
                    // writes the same values again.
                    addJavascriptInterface(ArtBridgeReceiver {
                        isPageLoaded.value = true
                        webViewVisible.value = true
                    }, "ArtBridgeReceiver")
                    webViewClient = object : WebViewClient() {
                        fun isBlocked(req: WebResourceRequest) = AdBlockEngine.isAdUrl(req.url.toString(), construction.blockedDomains)

                        override fun shouldInterceptRequest(view: WebView, req: WebResourceRequest): WebResourceResponse? = when {
                            // A blocked request gets an empty text body rather than null, so the
                            // page receives nothing instead of the ad. This runs on a background
                            // thread.
                            isBlocked(req) -> WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
                            IframeBridge.shouldInject(req, PlayerActivity.VIDEO_PLAYER_DOMAINS) -> IframeBridge.tryInject(req.url.toString(), req)
                            else -> null
                        }

                        // Returning true cancels navigation only to a blocked URL. Navigation to
                        // any other host goes ahead.
                        override fun shouldOverrideUrlLoading(view: WebView, req: WebResourceRequest) = isBlocked(req)

                        // This also fires for pages that loaded with errors, so it can set the
                        // page as loaded after a failure was reported.
                        override fun onPageFinished(view: WebView, url: String) {
                            isPageLoaded.value = true
                            webViewVisible.value = true
                        }

                        override fun onReceivedError(view: WebView, req: WebResourceRequest, error: WebResourceError) {
                            // Only main-frame errors start failover. A failing ad or subresource
                            // does not.
                            if (req.isForMainFrame) loadFailed.value = true
                        }
                    }
                    // Stored so the server row can load into this same WebView instead of building
                    // a new one.
                    webViewRef.value = this
                    // The factory runs once, so it loads initialUrl. Every later load comes from
                    // the server row.
                    loadUrl(construction.initialUrl, headers)
                }
            }
        )

        // Covers the WebView until it reports loaded. The matching background colour means the
        // fade shows no seam.
        AnimatedVisibility(!webViewVisible.value, enter = fadeIn(), exit = fadeOut()) {
            Box(Modifier.fillMaxSize().background(NexBrandBlack)) {
                LoadingOverlayContent(pulseAlpha, montserratRegular, showCaption)
                Text(
                    text = "${currentLoadingMessage.value}  ·  ${loadingServerName.value}",
                    color = PlayerColors.textTertiary,
                    fontSize = 12.sp,
                    fontFamily = montserratRegular,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp)
                )
            }
        }

        AnimatedVisibility(showPinchHint.value, enter = fadeIn(), exit = fadeOut()) { PinchToZoomHint() }

        Row(
            modifier = Modifier.fillMaxWidth().background(PlayerColors.topGradient).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }
            // The flags are reset before loadUrl so the timeout effect restarts for the new URL
            // and the overlay hides the page until it reports in.
            serverUrls.value.forEachIndexed { index, (name, url) ->
                TextButton(onClick = {
                    currentServerIndex.value = index
                    loadingServerName.value = name
                    currentUrl.value = url
                    isPageLoaded.value = false
                    loadFailed.value = false
                    webViewVisible.value = false
                    webViewRef.value?.loadUrl(url, headers)
                }) {
                    Text(name, color = if (index == currentServerIndex.value) PlayerColors.accent else Color.White)
                }
            }
        }
    }
}
