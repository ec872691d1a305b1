/*
 * Robolectric tests for the series home and detail screens, fed by the catalogue server that
 * TmdbStandIn.start() runs. Expected names are read from the same JSON catalogue file. Helpers
 * wait up to 15 s for text, optionally inside a tagged node, and scroll tagged lists until a node
 * has loaded. Together the tests cover the home rows, the favorite heart, season and episode
 * selection, series requests, download gating, tab-specific announcements and an unknown series
 * id. setUp clears the continue_watching preferences so that entries from one test do not show in
 * another.
 */
package com.zaltavik

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.util.AnnouncementManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.TmdbStandIn

@RunWith(RobolectricTestRunner::class)
class SeriesTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Context = ApplicationProvider.getApplicationContext()

    @Before fun setUp() {
        TestSupport.resetBackend()
        TestSupport.online()
        TmdbStandIn.start()
        // commit() writes at once, before any activity reads these preferences.
        app.getSharedPreferences("continue_watching", Context.MODE_PRIVATE).edit().clear().commit()
    }

    @After fun tearDown() = TmdbStandIn.stop()

    /**
     * Series names from the catalogue file, limited to one original_language; null gives every
     * name.
     */
    private fun seriesNames(language: String? = null): Set<String> {
        val series = JSONObject(File("stubs/standin/tmdb-catalogue.json").readText()).getJSONArray("series")
        return (0 until series.length()).map { series.getJSONObject(it) }
            .filter { language == null || it.getString("original_language") == language }.map { it.getString("name") }.toSet()
    }

    private fun waitFor(text: String, tag: String? = null) = rule.waitUntil(15_000) {
        // When a tag is given, the text must sit under a node carrying that test tag.
        rule.onAllNodes(hasText(text).let { if (tag == null) it else it and hasAnyAncestor(hasTestTag(tag)) })
            .fetchSemanticsNodes().isNotEmpty()
    }

    /** Scrolls the list tagged [tag] to the node with [text], once that node has loaded. */
    private fun scrollTo(tag: String, text: String) = rule.waitUntil(15_000) {
        // performScrollToNode throws while the node is missing, so the call is retried until the
        // list has loaded it.
        runCatching { rule.onNodeWithTag(tag).performScrollToNode(hasText(text)) }.isSuccess
    }

    /**
     * Flattens the Text property of every node under the tagged node, giving an empty list for
     * nodes that have none.
     */
    private fun textsIn(tag: String) = rule.onAllNodes(hasAnyAncestor(hasTestTag(tag))).fetchSemanticsNodes()
        .flatMap { node -> node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } }

    private fun openSeriesHome(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("Series")
        rule.onNodeWithText("Series").performClick()
        // Waits for the seriesHome tag, because the tab click alone does not mean the screen has
        // composed.
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("seriesHome")).fetchSemanticsNodes().isNotEmpty() }
        return scenario
    }

    /**
     * Launches the detail activity with only the seriesId extra.
     */
    private fun openDetail(seriesId: Int) = ActivityScenario.launch<SeriesDetailScreen>(
        Intent(app, SeriesDetailScreen::class.java).putExtra("seriesId", seriesId)
    )

    @Test fun homeFillsItsRowsFromTheApiAndTheKDramaRowHoldsKoreanSeriesOnly() {
        openSeriesHome()
        waitFor("Spirit Lantern", "seriesHero")
        scrollTo("seriesHome", "K-Drama")
        // Waits until at least one catalogue name shows in the row.
        rule.waitUntil(15_000) { textsIn("K-Drama").any { it in seriesNames() } }
        // Keeps only catalogue names, so other text in the row is ignored.
        val shown = textsIn("K-Drama").filter { it in seriesNames() }
        // Every name shown must be Korean; the failure message lists what was shown.
        assertTrue(shown.toString(), seriesNames("ko").containsAll(shown))
        // A backdrop that the API gives as JSON null is no backdrop, not the text "null"
        assertEquals(null, runBlocking { MovieRepository.getTrendingSeries() }.single { it.id == 2004 }.backdropPath)
    }

    /**
     * Runs on a 411 × 891 dp screen.
     */
    @Config(qualifiers = "w411dp-h891dp")
    @Test fun theHeroHeartSavesTheSeriesAsASeriesFavorite() {
        openSeriesHome()
        waitFor("Spirit Lantern", "seriesHero")
        waitFor("Understood")
        // The dialog is dismissed with Understood before the heart is tapped.
        rule.onNodeWithText("Understood").performClick()
        // The user signs in after the home screen has loaded, so the heart acts for a signed-in
        // user.
        val uid = TestSupport.signUp("neo@example.com")
        rule.onNode(hasContentDescription("Favorite") and hasAnyAncestor(hasTestTag("seriesHero"))).performClick()
        rule.waitForIdle()
        // TestSupport.idle() lets the get task finish, so result can be read without waiting.
        val stored = FirebaseDatabase.getInstance().getReference("Favorites/$uid").get().also { TestSupport.idle() }.result
        // There must be exactly one favorite, and its movie flag false marks it as a series.
        assertEquals(false, stored.children.single().child("movie").value)
    }

    @Test fun choosingASeasonShowsItsEpisodesAndPlayingOneOpensThePlayerAndContinueWatching() {
        val scenario = openDetail(2001)
        scrollTo("seriesDetail", "Harbor Lights S1E1")
        // Season 2 episodes are absent at first, while season 1 is listed.
        assertTrue(rule.onAllNodes(hasText("Harbor Lights S2E1")).fetchSemanticsNodes().isEmpty())
        // "2" is the season 2 selector; the list is scrolled to it before the tap.
        rule.onNodeWithTag("seriesDetail").performScrollToNode(hasText("2"))
        rule.onNodeWithText("2").performClick()
        scrollTo("seriesDetail", "Harbor Lights S2E3")
        // After switching, season 1 episodes are gone.
        assertTrue(rule.onAllNodes(hasText("Harbor Lights S1E1")).fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("Harbor Lights S2E3").performClick()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivity
            assertEquals("com.zaltavik.PlayerActivity", started.component?.className)
            // A missing extra would read as -1 and fail the check.
            assertEquals(listOf(2001, 2, 3), listOf("seriesId", "seasonNumber", "episodeNumber").map { started.getIntExtra(it, -1) })
        }
        scenario.close()

        // setUp cleared continue_watching, so the Harbor Lights entry can only come from the
        // episode played above.
        openSeriesHome()
        scrollTo("seriesHome", "Continue Watching")
        waitFor("Harbor Lights", "Continue Watching")
    }

    @Test fun requestingASeriesStoresTheRequestAndTheMenuShowsItAsRequested() {
        openDetail(2002)
        waitFor("Starfall Academy")
        rule.onNodeWithContentDescription("More options").performClick()
        rule.onNodeWithText("Request This Series").performClick()
        TestSupport.idle()
        val requests = FirebaseDatabase.getInstance().getReference("seriesRequests").get().result.children.toList()
        // Exactly one request exists, and its seriesId is read as a Long from the database.
        assertEquals(listOf(2002L), requests.map { it.child("seriesId").getValue(Long::class.java) })
        rule.onNodeWithContentDescription("More options").performClick()
        waitFor("Already Requested")
    }

    @Test fun aGuestsDownloadAsksForALoginAndASignedInUsersOpensTheEpisodesDownloadPage() {
        val scenario = openDetail(2001)
        scrollTo("seriesDetail", "Harbor Lights S1E2")
        // The download button is labelled by episode number within the shown season.
        rule.onNodeWithContentDescription("Download episode 2").performClick()
        waitFor("Login Required")
        // While signed out, no activity is started.
        scenario.onActivity { assertEquals(null, shadowOf(it).nextStartedActivity) }
        rule.onNodeWithText("Cancel").performClick()
        // After sign-in, the same button opens DownloadActivity.
        TestSupport.signUp("viewer@example.com")
        rule.onNodeWithContentDescription("Download episode 2").performClick()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivity
            assertEquals("com.zaltavik.DownloadActivity", started.component?.className)
            // Season 1, episode 2 of series 2001 are passed on.
            assertEquals(listOf(2001, 1, 2), listOf("seriesId", "seasonNumber", "episodeNumber").map { started.getIntExtra(it, -1) })
        }
    }

    @Test fun aSeriesAnnouncementShowsOnTheSeriesTabOnlyAndHidesWhenDismissed() {
        // The manager listens from its first use; the backend reset above dropped that listener.
        AnnouncementManager::class.java.getDeclaredMethod("startListening").apply { isAccessible = true }.invoke(AnnouncementManager)
        // "series" limits the announcement to the series tab.
        TestSupport.write("Announcement", mapOf("enabled" to true, "message" to "New series every Friday", "showOn" to "series"))
        ActivityScenario.launch(MainActivity::class.java)
        // Waits for the movies home, where this announcement must not show.
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("moviesHome")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("New series every Friday").assertDoesNotExist()
        rule.onNodeWithText("Series").performClick()
        waitFor("New series every Friday", "seriesHome")
        rule.onNodeWithContentDescription("Dismiss").performClick()
        rule.onNodeWithText("New series every Friday").assertDoesNotExist()
        // After the dismissal, a new announcement with "both" shows again on the series tab.
        TestSupport.write("Announcement", mapOf("enabled" to true, "message" to "For everyone", "showOn" to "both"))
        waitFor("For everyone", "seriesHome")
    }

    @Test fun anIdTheApiDoesNotKnowShowsAnError() {
        // The catalogue has no series 999.
        val scenario = openDetail(999)
        waitFor("Couldn't load this series")
        // The error is shown inside the screen; the activity stays resumed instead of closing.
        assertTrue(scenario.state.isAtLeast(Lifecycle.State.RESUMED))
    }
}
