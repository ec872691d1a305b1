/*
 * Launches MainActivity under Robolectric and checks the gates it runs at start: connectivity,
 * maintenance, an update offer read from the Update node, the username prompt and the main screen.
 * The update tests serve an APK from a local HttpServer whose handler can pause partway through
 * the body, so the progress text can be seen before the download ends; tearDown stops that server.
 * Each test resets the backend, and most put the device online before launching.
 */
package com.zaltavik

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.database.FirebaseDatabase
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Holds the server from serve() so tearDown can stop it; each test starts at most one.
     */
    private var server: HttpServer? = null

    @Before fun setUp() = TestSupport.resetBackend()
    /**
     * Stops at once, without waiting for open exchanges.
     */
    @After fun tearDown() { server?.stop(0) }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java)
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    private fun absent(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()

    @Test fun noNetworkShowsTheNoInternetScreenAndRetryRunsTheChecksAgain() {
        // Robolectric's default network has no internet capability
        launch()
        // Connectivity is turned on only after the offline screen shows, so Retry finds the
        // network on its second check.
        waitFor("No Internet Connection")
        TestSupport.online()
        compose.onNodeWithText("Retry").performClick()
        waitFor("Movies")
        assertTrue(absent("No Internet Connection"))
    }

    @Test fun activeMaintenanceShowsItsMessage() {
        TestSupport.online()
        TestSupport.write("Maintenance", mapOf("active" to true, "message" to "Back at 6 pm"))
        launch()
        waitFor("Back at 6 pm")
        // Maintenance replaces the main screen rather than lying over it.
        assertTrue(absent("Movies"))
    }

    @Test fun newerVersionOffersTheUpdateDownloadsItWithProgressAndAsksToInstall() {
        // 64 KiB of repeating bytes, so a reordered or truncated file fails the comparison below.
        val apk = ByteArray(64 * 1024) { it.toByte() }
        // Holds the handler after the first half until the test has seen the progress text.
        val release = CountDownLatch(1)
        val url = serve { exchange ->
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.write(apk, 0, apk.size / 2)
            exchange.responseBody.flush()
            // The 10-second bound keeps the server thread from hanging if the test fails before
            // countDown.
            release.await(10, TimeUnit.SECONDS)
            exchange.responseBody.write(apk, apk.size / 2, apk.size - apk.size / 2)
            exchange.close()
        }
        TestSupport.online()
        // 9.10.0 counts as newer than 9.9.7 because version parts compare as numbers: 10 > 9,
        // although "10" sorts before "9" as text.
        TestSupport.write("Update", mapOf("version" to "9.10.0", "apkUrl" to url))
        val scenario = launch()
        waitFor("Version 9.10.0")
        // The update dialog lies over the main screen, whose Movies tab is already selected.
        compose.onNode(hasText("Movies") and isSelected()).assertExists() // the main screen is under it
        compose.onNodeWithText("Update").performClick()
        waitFor("Downloading 50%", substring = true)
        release.countDown()
        var started: Intent? = null
        // nextStartedActivity consumes the recorded intent, so polling stops at the first one
        // found.
        compose.waitUntil(10_000) { scenario.onActivity { started = shadowOf(it).nextStartedActivity }; started != null }
        val install = started!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is saved under the cache directory, in an updates folder, with the version in
        // the file name.
        val file = File(app.cacheDir, "updates/update-9.10.0.apk")
        assertTrue(apk.contentEquals(file.readBytes()))
    }

    @Test fun aFailedDownloadShowsItsError() {
        // Length -1 sends no body, so the download gets only the 404 status.
        val url = serve { it.sendResponseHeaders(404, -1); it.close() }
        TestSupport.online()
        TestSupport.write("Update", mapOf("version" to "10.0", "apkUrl" to url))
        val scenario = launch()
        waitFor("Update")
        compose.onNodeWithText("Update").performClick()
        waitFor("Download failed: HTTP 404")
        // A failed download must not start an install intent.
        scenario.onActivity { assertTrue(shadowOf(it).nextStartedActivity == null) }
    }

    @Test fun aUserWithoutUsernameIsAskedForOneOnceTheUpdateIsPutOff() {
        TestSupport.online()
        // Port 9 is never contacted, since the test picks Later.
        TestSupport.write("Update", mapOf("version" to "10.0", "apkUrl" to "http://127.0.0.1:9/app.apk"))
        TestSupport.signUp("trinity@example.com")
        launch()
        waitFor("Later")
        // The username prompt waits until the update dialog is put off.
        assertTrue(absent("Choose a username"))
        compose.onNodeWithText("Later").performClick()
        waitFor("Choose a username")
    }

    @Test fun anEqualOrOlderVersionShowsNoDialog() {
        TestSupport.online()
        TestSupport.write("Update", mapOf("version" to "9.9.7", "apkUrl" to "http://127.0.0.1:9/app.apk"))
        launch()
        waitFor("Movies")
        assertTrue(absent("Update Available"))
        assertTrue(isNewerVersion("9.10", "9.9.7"))
        assertTrue(isNewerVersion("10", "9.9.7"))
        assertFalse(isNewerVersion("9.9", "9.9.7"))
        assertFalse(isNewerVersion("9.9.7.0", "9.9.7"))
        assertFalse(isNewerVersion("9.9.6", "9.9.7"))
    }

    @Test fun aUserWithoutUsernameMustPickAFreeOneAndIsThenWelcomed() {
        TestSupport.online()
        // Another account already holds "neo", so the uniqueness check looks across all users.
        TestSupport.write("Users/other/username", "neo")
        val uid = TestSupport.signUp("trinity@example.com")
        launch()
        waitFor("Choose a username")
        compose.onNodeWithText("Save").performClick()
        waitFor("Username cannot be empty")
        compose.onNodeWithText("Username").performTextReplacement("neo")
        compose.onNodeWithText("Save").performClick()
        waitFor("Username already taken")
        // The field is found by its current text, "neo"; 21 characters is one over the
        // 20-character limit.
        compose.onNodeWithText("neo").performTextReplacement("a".repeat(21))
        compose.onNodeWithText("Save").performClick()
        waitFor("Username must be 20 characters or less")
        compose.onNodeWithText("a".repeat(21)).performTextReplacement("trinity")
        compose.onNodeWithText("Save").performClick()
        waitFor("Welcome back, trinity!", substring = true)
        assertTrue(absent("Choose a username"))
        val saved = FirebaseDatabase.getInstance().getReference("Users/$uid/username").get()
        // Runs queued main-looper work so the read Task has its result before it is read.
        TestSupport.idle()
        assertEquals("trinity", saved.result.getValue(String::class.java))
    }

    @Test fun theMainScreenShowsItsBottomBarAndTheMoviesHomeWithNoPromptWhenSignedOut() {
        TestSupport.online()
        launch()
        waitFor("Movies")
        compose.onNode(hasText("Movies") and isSelected()).assertExists() // its bottom-bar tab
        // Gives any delayed username prompt two seconds to appear; signed out, none should.
        compose.mainClock.advanceTimeBy(2_000)
        assertTrue(absent("Choose a username"))
    }

    /** Serves one handler on 127.0.0.1 and returns its URL. */
    private fun serve(handler: (com.sun.net.httpserver.HttpExchange) -> Unit): String {
        // Port 0 lets the system choose a free port, and the URL below uses the one it chose.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/app.apk", handler)
        // A cached pool keeps a handler blocked on the latch from holding up other requests.
        s.executor = java.util.concurrent.Executors.newCachedThreadPool()
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/app.apk"
    }
}
