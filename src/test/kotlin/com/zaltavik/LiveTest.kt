/*
 * Exercises the Live tab of MainActivity against IptvStandIn, which setUp starts after resetting
 * the backend. launch() opens the app and taps Live. open() also waits for the "8 channels"
 * header, which matches the eight playable names. Four further channel names must never appear
 * anywhere. Tests cover the sections, searching, the country filter, the intent a tapped channel
 * starts, and the Retry path after the source is stopped and started again.
 */
package com.zaltavik

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.IptvStandIn

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class LiveTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var activity: MainActivity
    /**
     * Nullable so tearDown can skip closing when a test failed before any launch.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Eight names, matching the "8 channels" count that open() waits for.
     */
    private val playable = listOf("Sports One", "News Daily", "World Score", "Kids Corner", "Cinema Plus", "Tune Box", "Planet Docs", "Heimat TV")
    private val dropped = listOf("Pirate Sports", "Late Night", "Old Times", "Silent TV") // blocklisted, NSFW, closed, no stream

    @Before fun setUp() {
        TestSupport.resetBackend()
        TestSupport.online()
        IptvStandIn.start()
    }
    @After fun tearDown() { scenario?.close() }

    /**
     * Waits up to 10 s for at least one matching node rather than exactly one, since a channel can
     * appear in more than one section.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Unlike waitFor this checks once without waiting, so false only means the text is absent at
     * this moment.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** A new user opens the app and taps Live in the bottom bar. */
    private fun launch() {
        // The activity is captured so tappingAChannelPlaysItsBestStream can read the intent it
        // starts through its shadow.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        waitFor("Live")
        rule.onNodeWithText("Live").performClick()
    }

    private fun open() {
        launch()
        waitFor("8 channels")
    }

    @Test fun showsCountAndSectionsWithoutFilteredChannels() {
        open()
        listOf("⭐ Featured", "⚽ Sports", "📰 News").forEach { rule.onNodeWithText(it).assertExists() }
        assertEquals(true, shows("● LIVE")) // featured cards: World Score (sports and news) once, or the row's keys clash
        // The full channel list sits behind its own tab, separate from the sections shown first.
        rule.onNodeWithText("All Channels").performClick()
        playable.forEach { rule.onNodeWithText(it).assertExists() }
        // The channel name is the assertion message, so a failure names the channel that leaked
        // through.
        dropped.forEach { assertEquals(it, false, shows(it)) }
    }

    @Test fun searchesByNameCountryAndCategory() {
        open()
        val box = rule.onNode(hasSetTextAction())
        // Each replacement clears the previous query instead of appending to it; by the test's
        // name, "planet" matches a channel name, "india" a country and "music" a category.
        box.performTextReplacement("planet")
        rule.onNodeWithText("1 results for \"planet\"").assertExists()
        rule.onNodeWithText("Planet Docs").assertExists()
        box.performTextReplacement("india")
        listOf("Cinema Plus", "Tune Box").forEach { rule.onNodeWithText(it).assertExists() }
        assertEquals(false, shows("Silent TV"))
        box.performTextReplacement("music")
        rule.onNodeWithText("1 results for \"music\"").assertExists()
        rule.onNodeWithText("Tune Box").assertExists()
        box.performTextReplacement("zzz")
        rule.onNodeWithText("No channels found for \"zzz\"").assertExists()
        rule.onNodeWithContentDescription("Clear search").performClick()
        // Clearing the query must bring back the unfiltered view, shown by its Countries tab.
        rule.onNodeWithText("Countries").assertExists()
    }

    @Test fun filtersByCountryAndTogglesBack() {
        open()
        rule.onNodeWithText("Countries").performClick()
        // Each chip shows a country and its channel count among the eight, so India (2) and
        // Germany (2) each hold two.
        rule.onNodeWithText("India (2)").performClick()
        listOf("Cinema Plus", "Tune Box").forEach { rule.onNodeWithText(it).assertExists() }
        assertEquals(false, shows("Sports One"))
        rule.onNodeWithText("All (8)").performClick()
        playable.forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Germany (2)").performClick()
        assertEquals(false, shows("Tune Box"))
        rule.onNodeWithText("Germany (2)").performClick() // a second tap clears the filter
        playable.forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test fun tappingAChannelPlaysItsBestStream() {
        open()
        rule.onNodeWithText("All Channels").performClick()
        rule.onNodeWithText("Sports One").performClick()
        // nextStartedActivity takes the next intent the shadow recorded; the stream is handed to a
        // separate player activity through the filePath extra.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.zaltavik.OfflinePlayerActivity", intent.component!!.className)
        // The 1080 URL is the one the test expects to be chosen as Sports One's best stream.
        assertEquals("https://live.example/sportsone/1080.m3u8", intent.getStringExtra("filePath"))
        assertEquals("Sports One", intent.getStringExtra("movieTitle"))
    }

    @Test fun failedLoadOffersRetry() {
        // Stopping the source before launch makes the first load fail; restarting it before Retry
        // checks that the screen recovers without a relaunch.
        IptvStandIn.stop()
        launch()
        waitFor("Retry")
        rule.onNodeWithText("Failed to load channels").assertExists()
        IptvStandIn.start()
        rule.onNodeWithText("Retry").performClick()
        waitFor("8 channels")
    }
}
