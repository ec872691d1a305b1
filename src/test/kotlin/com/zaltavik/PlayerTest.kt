/*
 * Robolectric tests for PlayerActivity's WebView player. setUp writes movie and series server link
 * templates under ServerLinks. Each test launches the activity with Int id extras and reads the
 * loaded URL and headers through Robolectric's WebView shadow. The tests cover placeholder
 * substitution, server switching, the title override, ad filtering in the WebViewClient, login
 * gates for guests, exiting when no links exist, the 25-second fallback and the JavaScript bridge
 * that ends the loading overlay. settle() follows every launch or click, so backend callbacks and
 * recomposition have run before anything is asserted.
 */
package com.zaltavik

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() {
        TestSupport.resetBackend()
        // The templates use different placeholder spellings ({tmdbid}, {id}, {s}, {e}, {season},
        // {episode}), and some have none, so the tests cover each way of building a URL.
        TestSupport.write("ServerLinks/movie/vidlink", "https://vidlink.example/movie/{tmdbid}")
        TestSupport.write("ServerLinks/movie/autoembed", "https://autoembed.example/embed?id={id}&season={s}&episode={e}")
        TestSupport.write("ServerLinks/movie/vidsrc", "https://vidsrc.example/embed/movie")
        TestSupport.write("ServerLinks/series/vidlink", "https://vidlink.example/tv/{id}/{season}/{episode}")
        TestSupport.write("ServerLinks/series/autoembed", "https://autoembed.example/embed/tv?id=")
        TestSupport.write("ServerLinks/series/vidsrc", "https://vidsrc.example/embed/tv")
    }

    /**
     * Only Int extras are put, which matches the id, season and episode keys the player reads.
     */
    private fun launch(vararg extras: Pair<String, Int>): ActivityScenario<PlayerActivity> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), PlayerActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        return ActivityScenario.launch<PlayerActivity>(intent).also { settle() }
    }

    private fun settle() {
        // Two rounds are run, because idling the backend can trigger recomposition, and
        // recomposition can queue more main-looper work.
        repeat(2) { TestSupport.idle(); compose.waitForIdle() }
    }

    private fun webView(scenario: ActivityScenario<PlayerActivity>): WebView? {
        // Depth-first search that returns the first WebView, or null once the player shows no
        // WebView.
        fun find(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var found: WebView? = null
        // onActivity runs the block on the main thread before returning, so found is set when it
        // is read.
        scenario.onActivity { found = find(it.window.decorView) }
        return found
    }

    private fun loaded(scenario: ActivityScenario<PlayerActivity>) = webView(scenario)?.let { shadowOf(it).lastLoadedUrl }

    /**
     * A minimal sub-resource GET request; the filter decides only from what this object returns.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf("Accept" to "*/*")
    }

    @Test fun movieLoadsFirstServerWithReferrerSwitchesServerAndBlocksAds() {
        val scenario = launch("movieId" to 550)
        val web = webView(scenario)!!
        // {tmdbid} is replaced by the movieId extra.
        assertEquals("https://vidlink.example/movie/550", shadowOf(web).lastLoadedUrl)
        // The page loads with the app's Referer header.
        assertEquals(PlayerActivity.REFERRER_URL, shadowOf(web).lastAdditionalHttpHeaders["Referer"])

        compose.onNodeWithText("Server 2").performClick()
        settle()
        // A movie has no season or episode: their keys leave the shared template.
        assertEquals("https://autoembed.example/embed?id=550", shadowOf(web).lastLoadedUrl)

        val client = shadowOf(web).webViewClient
        // A blocked request gets a response whose stream is empty (0 bytes available), so nothing
        // from the ad host runs.
        val blocked = client.shouldInterceptRequest(web, request("https://www.googlesyndication.com/pagead/show.js"))
        assertEquals(0, blocked!!.data.available())
        // Returning null lets the WebView fetch the request normally.
        assertNull(client.shouldInterceptRequest(web, request("https://static.example/app.js")))
    }

    @Test fun aStreamHostThatOnlyContainsAnAdDomainLoadsWhileAdSubdomainsStayBlocked() {
        // The first movie server's host only contains an ad domain in its name; it must still
        // load.
        TestSupport.write("ServerLinks/movie/vidlink", "https://fresh.streamhost.test/embed/")
        val web = webView(launch("movieId" to 550))!!
        val page = shadowOf(web).lastLoadedUrl
        // startsWith is used because the movie id is added after the template's trailing slash.
        assertTrue(page.startsWith("https://fresh.streamhost.test/embed/"))
        val client = shadowOf(web).webViewClient
        assertNull(client.shouldInterceptRequest(web, request(page))) // a real WebView asks for the page itself
        // A real subdomain of an ad domain is still blocked.
        assertEquals(0, client.shouldInterceptRequest(web, request("https://cdn.sh.st/pop.js"))!!.data.available())
    }

    @Test fun titleOverrideIsTheFirstServer() {
        // The override is stored under the movie id and uses the {id} placeholder.
        TestSupport.write("TitleOverrides/550/overrideSource", "https://custom.example/play/{id}")
        val scenario = launch("movieId" to 550)
        assertEquals("https://custom.example/play/550", loaded(scenario))
        // Server 1 then loads the vidlink template, so the override is tried before the numbered
        // servers rather than taking the place of one.
        compose.onNodeWithText("Server 1").performClick()
        settle()
        assertEquals("https://vidlink.example/movie/550", loaded(scenario))
    }

    @Test fun guestsLogInFromEpisodeTwoAndAfterTenMinutesOfAMovie() {
        // A guest opening episode 2 sees the login gate, and no WebView is created.
        val gated = launch("seriesId" to 1399, "seasonNumber" to 1, "episodeNumber" to 2)
        compose.onNodeWithText("To continue watching more episodes, please log in to your account.").assertExists()
        assertNull(webView(gated))
        compose.onNodeWithText("Log in").performClick()
        settle()
        // Log in starts SignupActivity.
        gated.onActivity { assertEquals(SignupActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className) }
        gated.close()

        // Episode 1 plays for a guest; the series template is filled with id, season and episode.
        assertEquals("https://vidlink.example/tv/1399/1/1", loaded(launch("seriesId" to 1399, "seasonNumber" to 1, "episodeNumber" to 1)))

        val movie = launch("movieId" to 550)
        compose.onNodeWithText("To continue watching this movie, please log in to your account.").assertDoesNotExist()
        // The device clock moves ten minutes, which brings up the movie login gate for a guest.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        settle()
        compose.onNodeWithText("To continue watching this movie, please log in to your account.").assertExists()
        movie.close()

        // Once signed in, the episode 2 that was gated earlier loads.
        TestSupport.signUp("viewer@example.com")
        assertEquals("https://vidlink.example/tv/1399/1/2", loaded(launch("seriesId" to 1399, "seasonNumber" to 1, "episodeNumber" to 2)))
    }

    @Test fun withoutServerLinksTheUserIsToldAndThePlayerCloses() {
        // Writing null removes every server link.
        TestSupport.write("ServerLinks", null)
        val scenario = launch("movieId" to 550)
        assertEquals("Unable to load.", ShadowToast.getTextOfLatestToast())
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun aServerThatDoesNotLoadIn25SecondsGivesWayToTheNext() {
        val scenario = launch("movieId" to 550)
        // 26 s on the Compose clock passes the 25-second load limit, so the second server is
        // loaded.
        compose.mainClock.advanceTimeBy(26_000)
        settle()
        assertEquals("https://autoembed.example/embed?id=550", loaded(scenario))
        assertEquals("Optimizing stream quality...", ShadowToast.getTextOfLatestToast())
    }

    @Test fun thePlayerFoundByTheBridgeShowsThePageAndThePinchHint() {
        val scenario = launch("movieId" to 550)
        compose.onNodeWithText("Loading your stream...", substring = true).assertExists()
        // The page's script reaches the app through the interface registered under this name.
        val receiver = shadowOf(webView(scenario)!!).getJavascriptInterface("ArtBridgeReceiver") as ArtBridgeReceiver
        // A "found" message saying the player was found ends the loading overlay.
        receiver.onMessage("""{"artBridge":true,"type":"found","data":{"found":true}}""")
        settle()
        // The Compose clock moves 2 s before checking that the overlay is gone and the pinch hint
        // is showing.
        compose.mainClock.advanceTimeBy(2_000)
        compose.onNodeWithText("Loading your stream...", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Pinch to zoom").assertExists()
    }
}
