/*
 * Hosts a full-screen landscape player for a movie or series episode chosen by ids in the
 * launching intent. onCreate holds Compose state for the server list and first choice, shows a
 * black placeholder until loading is marked done, then builds PlayerActivityScreen with that list,
 * the ad-host block set, referrer and user agent. buildStreamUrl turns each server template into a
 * concrete link. loadDefaultServers reads three templates from Firebase and reports through four
 * callbacks in a fixed order, closing the activity when links are missing or the read fails.
 * onDestroy cancels any pending timeout held in the handler fields.
 */
package com.zaltavik

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class PlayerActivity : ComponentActivity() {
    /**
     * Obtained once when the activity is constructed and passed to the player screen as its auth
     * argument.
     */
    internal val auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Paired with movieTimeoutRunnable: onDestroy removes that runnable from this handler, so the
     * cancel happens only when both are set.
     */
    internal var movieTimeoutHandler: Handler? = null
    internal var movieTimeoutRunnable: Runnable? = null

    companion object {
        /**
         * Passed to the player screen as referrerUrl, alongside the user agent below.
         */
        const val REFERRER_URL = "https://referrer.example"
        /**
         * A mobile Chrome browser identification string handed to the player screen as
         * customUserAgent.
         */
        @Suppress("SpellCheckingInspection")
        const val CUSTOM_USER_AGENT =
            "Mozilla/5.0 (Linux; Android 13; SM-S918B) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"

        /**
         * Host and name fragments for embed players, script CDNs and video hosts; some entries,
         * such as 'rive' or 'dood', are bare name fragments rather than full domains, and 'rive'
         * is itself a prefix of 'rivestream'.
         */
        val VIDEO_PLAYER_DOMAINS = setOf(
            "vidlink",
            "autoembed",
            "vidsrc",
            "vidbinge",
            "vidplay",
            "rivestream",
            "rive",
            "peachify",
            "vidzee",
            "vidrock",
            "2embed",
            "vembed",
            "multiembed",
            "streamtape",
            "doodstream",
            "upstream",
            "mixdrop",
            "mp4upload",
            "filemoon",
            "streamwish",
            "vidhide",
            "streamhub",
            "streamsb",
            "dood",
            "dropload",
            "filelions",
            "supervideo",
            "videobin",
            "voe.sx",
            "vtube",
            "embedsito",
            "jsdelivr.net",
            "unpkg.com",
            "cdnjs.cloudflare.com",
            "cloudflare.com",
            "fastly.net",
            "akamaihd.net",
            "googlevideo.com",
            "youtube.com",
            "ytimg.com",
            "gstatic.com",
            "googleapis.com",
            "jwplayer.com",
            "jwpcdn.com",
            "plyr.io",
            "videojs.com",
            "flowplayer.com",
            "brightcove",
            "hls.js",
            "dash.js",
            "wixmp.com",
            "bunnycdn.com",
            "b-cdn.net",
            "r2.dev",
            "workers.dev",
            "pages.dev"
        )

        /**
         * Handed to PlayerActivityScreen as blockedDomains. Most entries are registrable domains,
         * but some carry a path (such as 'facebook.com/tr') or are link-shortener hosts, so not
         * every entry is a bare host.
         */
        val BLOCKED_AD_DOMAINS = setOf(
            "highperformanceformat.com",
            "effectivegatecpm.com",
            "noxious-theme.com",
            "physicaldad.com",
            "hilltopads.net",
            "hilltopads.com",
            "adsterra.com",
            "adsterra.net",
            "adsterratools.com",
            "profitablegatecpm.com",
            "marvelousmarketings.com",
            "upgradeadsb.com",
            "toprevenuegate.com",
            "predictivadnetwork.com",
            "monetag.com",
            "acscdn.com",
            "acsbapp.com",
            "acsint.com",
            "tsyndicate.com",
            "ntvisual.com",
            "mczbf.com",
            "pushance.com",
            "pushails.com",
            "pushub.com",
            "pushno.com",
            "pushnest.com",
            "pushwhy.com",
            "push-news.net",
            "push-ad.net",
            "pushsar.com",
            "pushking.net",
            "pushflow.net",
            "subscribing.info",
            "notifpushing.com",
            "push-notification.info",
            "notix.io",
            "notix.co",
            "onesignal.com",
            "sendpulse.com",
            "pushcrew.com",
            "truepush.com",
            "cleverpush.com",
            "gravitec.net",
            "pushwoosh.com",
            "pushassist.com",
            "foxpush.com",
            "izooto.com",
            "webpushs.com",
            "gloughtpush.net",
            "pushgroup.net",
            "pushwelcome.com",
            "popads.net",
            "popcash.net",
            "popunder.net",
            "popundertotal.com",
            "popmyads.com",
            "poptm.com",
            "poponclick.com",
            "propellerads.com",
            "propellerclick.com",
            "propu.sh",
            "onclickmax.com",
            "onclicksuper.com",
            "onclickmega.com",
            "clickadu.com",
            "clickadilla.com",
            "clickaine.com",
            "exoclick.com",
            "trafficjunky.com",
            "trafficstars.com",
            "juicyads.com",
            "plugrush.com",
            "adnium.com",
            "admaven.com",
            "ad-maven.com",
            "bidvertiser.com",
            "mgid.com",
            "revcontent.com",
            "content.ad",
            "nativeads.com",
            "zergnet.com",
            "spoutable.com",
            "bounceexchange.com",
            "evadav.com",
            "galaksion.com",
            "mondiad.com",
            "adskeeper.com",
            "adskeeper.co.uk",
            "richads.com",
            "rollerads.com",
            "leadzu.com",
            "adspyglass.com",
            "revenuehits.com",
            "adserverplus.com",
            "yllix.com",
            "infolinks.com",
            "a-ads.com",
            "adheaven.com",
            "googlesyndication.com",
            "doubleclick.net",
            "googleadservices.com",
            "googletagmanager.com",
            "google-analytics.com",
            "analytics.google.com",
            "facebook.com/tr",
            "facebook.net",
            "amazon-adsystem.com",
            "media.net",
            "outbrain.com",
            "taboola.com",
            "criteo.com",
            "criteo.net",
            "pubmatic.com",
            "rubiconproject.com",
            "openx.net",
            "casalemedia.com",
            "indexexchange.com",
            "smartadserver.com",
            "33across.com",
            "hotjar.com",
            "mouseflow.com",
            "fullstory.com",
            "quantserve.com",
            "scorecardresearch.com",
            "comscore.com",
            "adf.ly",
            "sh.st",
            "bc.vc",
            "ouo.io",
            "shorte.st",
            "linkvertise.com",
            "bit.ly",
            "tinyurl.com"
        )
    }

    // Fills placeholders in a server template, or else appends the id (and season/episode)
    // as query parameters or path segments.
    internal fun buildStreamUrl(
        baseUrl: String,
        contentId: Int,
        isMovie: Boolean,
        seasonNumber: Int = 1,
        episodeNumber: Int = 1
    ): String {
        // Trimming first keeps stray whitespace in a stored template out of the endsWith checks
        // further down.
        var url = baseUrl.trim()

        // Any one of these tokens switches to template mode; otherwise the id is appended.
        // '{tmdb}' cannot match inside '{tmdbid}' because it needs the closing brace right after
        // 'tmdb', so the order of the replace chain does not matter.
        val hasPlaceholder = url.contains("{id}") ||
                url.contains("{tmdb}") ||
                url.contains("{tmdbid}") ||
                url.contains("{season}") ||
                url.contains("{episode}") ||
                url.contains("{type}") ||
                url.contains("{s}") ||
                url.contains("{e}")

        if (hasPlaceholder) {
            url = url
                .replace("{id}", contentId.toString())
                .replace("{tmdb}", contentId.toString())
                .replace("{tmdbid}", contentId.toString())
                .replace("{type}", if (isMovie) "movie" else "tv")
                .replace("{season}", seasonNumber.toString())
                .replace("{episode}", episodeNumber.toString())
                .replace("{s}", seasonNumber.toString())
                .replace("{e}", episodeNumber.toString())

            // This runs only for movies and removes each season or episode key with its value
            // (-1 from the intent). The separator clean-up below then tidies whatever remains.
            if (isMovie) {
                url = url.replace(Regex("(?<=[?&])(season|episode|s|e)=[^&#]*&?"), "")
            }

            // Collapses a doubled separator left when a removed pair sat between two others, e.g.
            // 'a=1&&b=2' becomes 'a=1&b=2'.
            url = url.replace("&&", "&")
            url = url.replace("?&", "?")
            // Drops a dangling separator when the removed pair was last in the query or was its
            // only parameter.
            url = url.trimEnd('&', '?')

            return url
        }

        // No placeholders but a query string present: the id goes in as a query parameter.
        if (url.contains("?")) {
            // Any 'id=' substring counts as present, even inside a longer key; an empty value
            // ('id=&' or a trailing 'id=') is still filled. Example with id 42: '…/p?id=' ends
            // with '=' and gives '…/p?id=42', while '…/p?lang=en' gives '…/p?lang=en&id=42'.
            if (!url.contains("id=") || url.contains("id=&") || url.endsWith("id=")) {
                url = when {
                    url.endsWith("=") -> "$url$contentId"
                    url.endsWith("&") || url.endsWith("?") -> "${url}id=$contentId"
                    else -> "$url&id=$contentId"
                }
            }

            // Series only, and only for keys the template lacks, so fixed season or episode values
            // already in the template are kept. Continuing the example for season 2, episode 5:
            // '…/p?id=42&season=2&episode=5'.
            if (!isMovie) {
                if (!url.contains("season=")) url = "$url&season=$seasonNumber"
                if (!url.contains("episode=")) url = "$url&episode=$episodeNumber"
            }

            return url
        } else {
            if (!url.endsWith("/")) url = "$url/"

            return if (isMovie) {
                "$url$contentId"
            } else {
                "$url$contentId/$seasonNumber/$episodeNumber"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Locks the screen to landscape before any content is set.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // Lets content draw behind the system bars, which are then hidden; a swipe brings them
        // back only transiently.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(
            WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars()
        )
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // -1 marks a missing extra. A present movieId makes this a movie; otherwise seriesId
        // supplies the id. With neither extra, contentId stays -1.
        val movieId = intent.getIntExtra("movieId", -1)
        val seriesId = intent.getIntExtra("seriesId", -1)
        val seasonNumber = intent.getIntExtra("seasonNumber", -1)
        val episodeNumber = intent.getIntExtra("episodeNumber", -1)
        val isMovie = movieId != -1
        val contentId = movieId.takeIf { it != -1 } ?: seriesId

        setContent {
            // These holders are handed to playerActivityOnCreateServers below; the branch after it
            // reads isLoadingUrl, serverUrls, targetUrl and selectedServerName, and the dialog
            // reads showLoginDialog and loginMessage.
            val targetUrl = remember { mutableStateOf<String?>("") }
            val selectedServerName = remember { mutableStateOf("") }
            val isLoadingUrl = remember { mutableStateOf(true) }
            val serverUrls = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
            val loginMessage = remember { mutableStateOf("") }
            val showLoginDialog = remember { mutableStateOf(false) }
            val context = LocalContext.current

            // The Unit key makes the server fetch run once per composition lifetime, not on every
            // recomposition. It reads a title override first and asks guests to log in where due.
            LaunchedEffect(Unit) {
                playerActivityOnCreateServers(
                    this@PlayerActivity, isMovie, episodeNumber, contentId, seasonNumber, context,
                    loginMessage, showLoginDialog, serverUrls, targetUrl, selectedServerName, isLoadingUrl
                )
            }

            // A plain black box stands in while isLoadingUrl is true, so the player is composed
            // only once loading has been marked done.
            if (isLoadingUrl.value) {
                Box(Modifier.fillMaxSize().background(NexBrandBlack))
            } else {
                // serverUrls is turned into a new snapshot state list each time this branch
                // recomposes, and a null targetUrl becomes an empty string.
                PlayerActivityScreen(
                    modifier = Modifier.fillMaxSize(),
                    construction = PlayerActivityConstruction(
                        contentId = contentId,
                        isMovie = isMovie,
                        seasonNumber = seasonNumber,
                        episodeNumber = episodeNumber,
                        serverUrls = serverUrls.value.toMutableStateList(),
                        initialUrl = targetUrl.value.orEmpty(),
                        initialServerName = selectedServerName.value,
                        blockedDomains = BLOCKED_AD_DOMAINS,
                        referrerUrl = REFERRER_URL,
                        customUserAgent = CUSTOM_USER_AGENT
                    ),
                    fireDatabase = FirebaseDatabase.getInstance(),
                    auth = auth,
                    onBack = { finish() }
                )
            }
            // The login gate: its only way on is the sign-up screen.
            if (showLoginDialog.value) {
                PremiumLoginDialog(loginMessage.value) {
                    // Finishing right after launching sign-up means pressing back does not return
                    // to the gated player.
                    startActivity(Intent(this@PlayerActivity, SignupActivity::class.java))
                    finish()
                }
            }
        }
    }

    /**
     * Reads the movie or series link node once. The children vidlink, autoembed and vidsrc must
     * all be strings and become Server 1, 2 and 3 in that order. Callbacks then run as list,
     * current URL, first server name, done, so the first server is the default. context serves
     * only the toasts; finish always closes this activity.
     */
    internal fun loadDefaultServers(
        isMovie: Boolean,
        contentId: Int,
        seasonNumber: Int,
        episodeNumber: Int,
        context: Context,
        setServerUrls: (List<Pair<String, String>>) -> Unit,
        setCurrentUrl: (String) -> Unit,
        setLoadingName: (String) -> Unit,
        setLoadingDone: () -> Unit
    ) {
        val ref = if (isMovie) {
            FirebaseDatabase.getInstance().getReference("ServerLinks/movie")
        } else {
            FirebaseDatabase.getInstance().getReference("ServerLinks/series")
        }
        ref.get()
            .addOnSuccessListener { snapshot ->
                val serverSnapshot = snapshot.child("vidlink")
                val autoEmbedSnapshot = snapshot.child("autoembed")
                val vidSrcSnapshot = snapshot.child("vidsrc")
                val vidlink = serverSnapshot.getValue(String::class.java)
                val autoembed = autoEmbedSnapshot.getValue(String::class.java)
                val vidsrc = vidSrcSnapshot.getValue(String::class.java)
                // If any of the three is absent or not a string, no partial list is offered; the
                // activity closes instead.
                if (vidlink != null && autoembed != null && vidsrc != null) {
                    val servers = listOf(
                        "Server 1" to buildStreamUrl(
                            vidlink,
                            contentId,
                            isMovie,
                            seasonNumber,
                            episodeNumber
                        ),
                        "Server 2" to buildStreamUrl(
                            autoembed,
                            contentId,
                            isMovie,
                            seasonNumber,
                            episodeNumber
                        ),
                        "Server 3" to buildStreamUrl(
                            vidsrc,
                            contentId,
                            isMovie,
                            seasonNumber,
                            episodeNumber
                        )
                    )
                    setServerUrls(servers)
                    setCurrentUrl(servers[0].second)
                    setLoadingName(servers[0].first)
                    setLoadingDone()
                } else {
                    Toast.makeText(context, "Unable to load.", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
            .addOnFailureListener {
                // A failed read also shows a toast and closes the activity; setLoadingDone is not
                // called on this path or on the missing-links path above.
                Toast.makeText(context, "Connection error.", Toast.LENGTH_LONG).show()
                finish()
            }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending timeout from running after destruction; a null runnable makes the elvis
        // return leave early, and a null handler skips the call.
        movieTimeoutHandler?.removeCallbacks(movieTimeoutRunnable ?: return)
    }
}
