/*
 * Plays a movie or TV episode in a WebView hosted by Compose, keeping the page invisible behind a
 * loading screen until the page signals that the player has loaded. A startup effect checks embed
 * sources, then builds the stream URL and the ad-domain list on the IO dispatcher; if there are no
 * sources, a dialog sends the user to signup instead. Shared mutableState holders connect the
 * effects, the WebView client and a JavaScript bridge. When ads are flagged, one effect steps
 * loadingStage from 1 to 4, cleans the URL, and swaps it in by clearing it first, which rebuilds
 * the WebView. A success overlay appears once content has loaded.
 */
package com.zaltavik

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Holds the fixed identity of one playback screen; for a movie, seasonNumber and episodeNumber are
 * never passed to the source lookup or the URL builders.
 */
internal class PlayerContent(
    private val isMovie: Boolean,
    private val episodeNumber: Int,
    private val activity: PlayerActivity,
    private val contentId: Int,
    private val seasonNumber: Int
) {

    @Composable
    fun Content() {
        val context = LocalContext.current

        // The dialog's visibility and its text are set together in the startup effect, and only
        // there, when no embed sources exist.
        val showPremiumDialog = remember { mutableStateOf(false) }
        val premiumDialogMessage = remember { mutableStateOf("") }

        val zoomScale = remember { mutableStateOf(1.0f) }

        val showAdWarning = remember { mutableStateOf(false) }
        val blockedHosts = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
        val loadingStage = remember { mutableStateOf(0) }
        val enhancedStreamUrl = remember { mutableStateOf<String?>(null) }
        val isSigmaLoading = remember { mutableStateOf(true) }
        val adsDetected = remember { mutableStateOf(false) }
        val currentWebView = remember { mutableStateOf<WebView?>(null) }
        val showServerNotification = remember { mutableStateOf(false) }
        val freeAdContentLoaded = remember { mutableStateOf(false) }

        val isAdBlockActive = remember { mutableStateOf(false) }
        val contentReadyForPlayback = remember { mutableStateOf(false) }

        val loadingMessages = listOf(
            "Preparing your stream...",
            "Finding best quality...",
            "Almost there..."
        )
        // Starts on the first message, so the first 800 ms tick of the cycling effect shows no
        // visible change.
        val currentMessage = remember { mutableStateOf(loadingMessages[0]) }

        val showSuccessAnimation = remember { mutableStateOf(false) }
        val adsSkippedSuccessfully = remember { mutableStateOf(false) }

        // Fires only on the first load report: once adsSkippedSuccessfully is true, later loads
        // skip the 500 ms wait and the overlay.
        LaunchedEffect(freeAdContentLoaded.value) {
            if (freeAdContentLoaded.value && !adsSkippedSuccessfully.value) {
                delay(500)
                adsSkippedSuccessfully.value = true
                showSuccessAnimation.value = true

            }
        }

        // Restarts on every stage change, which cancels the previous loop, so each stage shows the
        // messages again from the top; after 3 × 800 ms it rests on "Almost there...".
        LaunchedEffect(loadingStage.value) {
            loadingMessages.forEachIndexed { index, message ->
                delay(800L)
                currentMessage.value = message
            }
        }

        // Runs once per entry into composition; isSigmaLoading keeps the "Connecting..." screen up
        // until one of the branches below clears it.
        LaunchedEffect(Unit) {
            isSigmaLoading.value = true

            val embedSources = if (isMovie) {
                UserPreferences.getEmbedSources(
                    context,
                    TMDB.MediaType.MOVIE,
                    mediaID = contentId
                )
            } else {
                UserPreferences.getEmbedSources(
                    context,
                    TMDB.MediaType.TV,
                    mediaID = contentId,
                    seasonNumber = seasonNumber,
                    episodeID = episodeNumber
                )
            }

            // Only whether the sources are null is checked here; the message depends on the FREE
            // flag, and returning early leaves enhancedStreamUrl null, so no WebView is ever
            // built.
            if (embedSources == null) {
                if (UserPreferences.FREE) {
                    showPremiumDialog.value = true
                    premiumDialogMessage.value = "Your Free Plan is not suitable for this film."
                } else {
                    showPremiumDialog.value = true
                    premiumDialogMessage.value = "There is an error please be patient all will be fixed soon."
                }
                isSigmaLoading.value = false
                return@LaunchedEffect
            }


            // URL building and the ad-domain lookup run off the main thread; state is only written
            // after both succeed.
            withContext(Dispatchers.IO) {
                try {
                    val finalStreamUrl = if (isMovie) {
                        MastarVersion.buildMovieUrl(
                            this@PlayerContent.activity,
                            contentId
                        )
                    } else {
                        MastarVersion.buildTVShowUrl(
                            this@PlayerContent.activity,
                            contentId,
                            seasonNumber,
                            episodeNumber
                        )
                    }

                    val adDomains = UserPreferences.getAdDomains(this@PlayerContent.activity)

                    blockedHosts.value = adDomains
                    enhancedStreamUrl.value = finalStreamUrl
                    isSigmaLoading.value = false
                } catch (e: Exception) {
                    // One more try at the URL alone; a second failure leaves no stream rather than crashing.
                    enhancedStreamUrl.value = runCatching {
                        if (isMovie) MastarVersion.buildMovieUrl(activity, contentId)
                        else MastarVersion.buildTVShowUrl(activity, contentId, seasonNumber, episodeNumber)
                    }.getOrNull()
                    isSigmaLoading.value = false
                }
            }
        }


        // Keyed on adsDetected, so it runs only when that flag changes; the isAdBlockActive guard
        // stops a second cleaning pass from starting while one is already running.
        LaunchedEffect(adsDetected.value) {
            if (adsDetected.value && !isAdBlockActive.value) {
                isAdBlockActive.value = true
                loadingStage.value = 1

                delay(1000)
                val originalUrl = enhancedStreamUrl.value
                // Worked timing: the stages advance at 1000, 2000, 2800 and 4000 ms after
                // detection; with a null URL, the stage stays at 1 and the null URL is kept.
                val newUrl = if (originalUrl != null) {
                    loadingStage.value = 2

                    delay(1000)

                    val cleanedUrl = AdBlockEngine.getCleanUrl(
                        originalUrl,
                        blockedHosts.value,
                        null
                    )

                    delay(800)
                    loadingStage.value = 3

                    delay(1200)
                    loadingStage.value = 4

                    cleanedUrl
                } else {
                    originalUrl
                }

                // Clearing the URL for 100 ms drops the AndroidView branch, so the old WebView is
                // disposed and a fresh one runs its factory with the new URL; without this step
                // the factory would not run again and loadUrl would not be called with the cleaned
                // URL.
                enhancedStreamUrl.value = null
                contentReadyForPlayback.value = false
                delay(100)
                enhancedStreamUrl.value = newUrl
                // Hides the new WebView (alpha 0) and brings back the loading screen until the new
                // page reports it has loaded.
                freeAdContentLoaded.value = false

                // isAdBlockActive is released only after the content is marked ready, so the ad
                // check that this triggers sees the final state of both flags.
                delay(2000)
                contentReadyForPlayback.value = true
                isAdBlockActive.value = false

            }
        }

        LaunchedEffect(showServerNotification.value) {
            if (showServerNotification.value) {
                // Closes the player 1200 ms after the switch reports success; on failure the
                // notification flag is left as it is.
                val success = UserPreferences.providerSwitchSuccess(context)
                if (success) {
                    delay(1200)
                    closePlayer(context, showServerNotification)
                }
            }
        }

        // Re-checks the current URL whenever the stage or readiness changes. An ad URL raises
        // adsDetected unless cleaning is active, and a clean URL forces stage 4; for example, an
        // ad URL seen during cleaning changes nothing.
        LaunchedEffect(loadingStage.value, contentReadyForPlayback.value) {
            val url = enhancedStreamUrl.value

            if (url != null && contentReadyForPlayback.value) {
                val isAdBlocked = AdBlockEngine.isAdUrl(url, blockedHosts.value.map { it.first }.toSet())

                if (isAdBlocked && !isAdBlockActive.value) {
                    adsDetected.value = true
                } else if (!isAdBlocked) {
                    loadingStage.value = 4
                }
            }
        }

        if (showPremiumDialog.value) {
            // Dismissing the dialog by any path opens SignupActivity and finishes this activity;
            // there is no way back to playback.
            PremiumLoginDialog(
                message = premiumDialogMessage.value,
                onDismiss = {
                    val intent = Intent(context, SignupActivity::class.java)
                    context.startActivity(intent)
                    activity.finish()
                }
            )
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart
        ) {
            // Priority: the connecting screen, then the player once a URL exists; with neither,
            // the box stays black apart from the success overlay.
            if (isSigmaLoading.value) {
                UserFriendlyLoadingScreen(
                    message = "Connecting...",
                    subMessage = "Setting up your viewing experience"
                )
            } else if (enhancedStreamUrl.value != null) {

                // The WebView is composed while invisible (alpha 0 until freeAdContentLoaded), so
                // the page loads behind the loading screen; graphicsLayer scales both axes by
                // zoomScale.
                AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )

                            // LOAD_NO_CACHE fetches every load fresh; popups and multiple windows
                            // are disabled, so pages cannot open new windows on their own.
                            settings.run {
                                javaScriptEnabled = true
                                domStorageEnabled = true
                                mediaPlaybackRequiresUserGesture = false
                                useWideViewPort = true
                                loadWithOverviewMode = true
                                builtInZoomControls = true
                                displayZoomControls = false
                                setSupportZoom(true)
                                cacheMode = WebSettings.LOAD_NO_CACHE
                                mixedContentMode =
                                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                                userAgentString =
                                    "Mozilla/5.0 (Linux; Android 13; SM-S918B) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
                                javaScriptCanOpenWindowsAutomatically = false
                                setSupportMultipleWindows(false)
                                allowFileAccess = false
                                allowContentAccess = false
                            }

                            // The page's JavaScript reaches these same state holders through the
                            // name AndroidInterface, so script calls can change the stage or the
                            // ad flags, and so trigger the effects above.
                            addJavascriptInterface(
                                PlayerJsBridge(
                                    loadingStage,
                                    blockedHosts,
                                    isAdBlockActive,
                                    adsDetected,
                                    freeAdContentLoaded
                                ),
                                "AndroidInterface"
                            )

                            webChromeClient = PlayerChromeClient()


                            webViewClient = createSafeAdBlockingWebClient(
                                originalUrl = enhancedStreamUrl.value,
                                blockedDomains = blockedHosts.value,
                                loadingStage = loadingStage.value,
                                onContentReady = {
                                    contentReadyForPlayback.value = true
                                },
                                onPlayerFullyLoaded = {
                                    freeAdContentLoaded.value = true
                                },
                                onAdsDetected = {
                                    adsDetected.value = true
                                },
                                onAdWarning = {
                                    showAdWarning.value = true
                                },
                                isAdBlockActive = { isAdBlockActive.value }
                            )



                            currentWebView.value = this
                            // Non-null here because this branch composes only when
                            // enhancedStreamUrl is set.
                            loadUrl(enhancedStreamUrl.value!!)

                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(if (freeAdContentLoaded.value) 1f else 0f)
                        .graphicsLayer {
                            scaleX = zoomScale.value
                            scaleY = zoomScale.value
                        },
                    update = { currentWebView.value = it }
                )

                // The loading overlay sits on top of the invisible WebView; stages 2 to 4 all fall
                // to the else text, for example stage 3 gives "Almost ready to play".
                if (!freeAdContentLoaded.value) {
                    UserFriendlyLoadingScreen(
                        message = currentMessage.value,
                        subMessage = when (loadingStage.value) {
                            0 -> "This may take a few seconds"
                            1 -> "Optimizing for best experience"
                            else -> "Almost ready to play"
                        }
                    )
                }
            }

            // zIndex 50 draws the overlay above the player and the loader; it fades and scales in
            // from 0.8 over 600 ms and leaves over 800 ms.
            AnimatedVisibility(
                visible = showSuccessAnimation.value,
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(50f),
                enter = fadeIn(
                    animationSpec = tween(durationMillis = 600)
                ) + scaleIn(
                    initialScale = 0.8f,
                    animationSpec = tween(
                        durationMillis = 600,
                        easing = FastOutSlowInEasing
                    )
                ),
                exit = fadeOut(
                    animationSpec = tween(durationMillis = 800)
                ) + scaleOut(
                    targetScale = 0.8f,
                    animationSpec = tween(
                        durationMillis = 800,
                        easing = FastOutSlowInEasing
                    )
                )
            ) {
                UserFriendlySuccessOverlay()
            }
        }
    }

}
