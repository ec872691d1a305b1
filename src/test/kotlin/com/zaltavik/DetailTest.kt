/*
 * Robolectric UI tests of movie and series details, See All lists, series search, favourites and
 * the signed-out login prompt, run with TmdbStandIn started before each test and stopped after.
 * Expected titles, ids and cast come from stubs/standin/tmdb-catalogue.json or from
 * MovieRepository. Activities started by the app are checked through
 * shadowOf(activity).nextStartedActivity. launch opens MainActivity on a bottom-bar tab, and draw
 * renders one frame when a test needs images requested.
 */
package com.zaltavik

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.util.FavoriteItem
import com.zaltavik.util.FavoriteManager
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
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.IOException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import standin.TmdbStandIn

/**
 * The w411dp-h2000dp qualifiers give a tall screen, so more rows are laid out at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class DetailTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var activity: MainActivity
    /**
     * Null until launch runs; tearDown closes it only if it was set.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun setUp() {
        TestSupport.resetBackend()
        TestSupport.online()
        TmdbStandIn.start()
    }
    @After fun tearDown() {
        scenario?.close()
        TmdbStandIn.stop()
    }

    /**
     * True when at least one node's text equals [text] exactly.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shows(text) }
    private fun waitForIcon(description: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

    /** Signs a user up, with the username the app asks new users for. */
    private fun signUp() = TestSupport.signUp("fan@example.com").also { TestSupport.write("Users/$it/username", "fan") }

    /** Opens the app and taps a bottom-bar tab, once the welcome popup is gone. */
    private fun launch(tab: String) {
        // onActivity keeps a reference to the activity so tests can read what it started.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        rule.mainClock.advanceTimeBy(5000)
        waitFor(tab)
        rule.onNodeWithText(tab).performClick()
    }

    /** Draws the screen once, as a device does each frame (an image is requested once its size is drawn), and runs what that posts. */
    private fun draw() {
        scenario!!.onActivity { val v = it.window.decorView; v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888))) }
        TestSupport.idle()
    }

    /**
     * Parsed once, on first use, from the shared catalogue file; only its movies array is kept.
     */
    private val catalogue by lazy { JSONObject(File("stubs/standin/tmdb-catalogue.json").readText()).getJSONArray("movies") }
    private fun catalogueMovies() = (0 until catalogue.length()).map { catalogue.getJSONObject(it) }
    /**
     * Matches [text] only inside the node tagged [row]. It searches the unmerged tree so text
     * inside a merged card is still found.
     */
    private fun inRow(text: String, row: String) = rule.onNode(hasText(text) and hasAnyAncestor(hasTestTag(row)), useUnmergedTree = true)

    @Test fun movieFromTheHomeShowsItsDetailsAndPlayIsRemembered() {
        // Index 1 picks the second trending movie; its first cast name is then looked up in the
        // catalogue by id.
        val movie = runBlocking { MovieRepository.getTrendingMovies() }[1]
        val actor = catalogueMovies().first { it.getInt("id") == movie.id }.getJSONArray("cast").getJSONObject(0).getString("name")
        launch("Movies")
        waitFor("Trending Now")
        inRow(movie.title, "Trending Now").performClick()
        waitFor(movie.overview)
        waitFor(actor)
        waitFor("More Like This")
        rule.onNodeWithText("Play").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // Play must start PlayerActivity with the movie's id; -1 would mean the extra is missing.
        assertEquals("com.zaltavik.PlayerActivity" to movie.id, intent.component!!.className to intent.getIntExtra("movieId", -1))
        rule.onNodeWithContentDescription("Back").performClick()
        // Back on the home screen, the played movie must appear in the Continue Watching row.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(movie.title) and hasAnyAncestor(hasTestTag("Continue Watching")), true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun seeAllOpensTheRowsWholeListAsGridOrList() {
        // The footer of Trending's full list must count every Hindi and English catalogue movie.
        val movies = catalogueMovies().filter { it.getString("original_language") in listOf("hi", "en") }
        // The most popular Hindi-language title must be shown in the list.
        val first = movies.filter { it.getString("original_language") == "hi" }.maxBy { it.getDouble("popularity") }.getString("title")
        launch("Movies")
        waitFor("Trending Now")
        rule.onNodeWithTag("Trending Now").performScrollToNode(hasText("See All"))
        inRow("See All", "Trending Now").performClick()
        waitFor(first)
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("${movies.size} titles loaded"))
        // The list view shows the same titles and count, and its toggle then offers Grid view.
        rule.onNodeWithContentDescription("List view").performClick()
        waitFor(first)
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("${movies.size} titles loaded"))
        rule.onNodeWithContentDescription("Grid view").assertExists()
        // A series row's "See All" opens the series list; a series opens its detail activity.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Series").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Palace Secrets") and hasAnyAncestor(hasTestTag("K-Drama")), true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("seriesHome").performScrollToNode(hasTestTag("K-Drama"))
        rule.onNodeWithTag("K-Drama").performScrollToNode(hasText("See All"))
        inRow("See All", "K-Drama").performClick()
        // The K-Drama row's full list holds four series; tapping Palace Secrets starts an activity
        // with seriesId 2010.
        waitFor("4 titles loaded")
        rule.onNodeWithText("Palace Secrets").performClick()
        assertEquals(2010, shadowOf(activity).nextStartedActivity.getIntExtra("seriesId", -1))
    }

    @Test fun seeAllListsKeepLoadingPastAFailedPageAndMapSeriesTitles() = runBlocking {
        // Trace: page 1 throws and is skipped, pages 2 to 4 each give ids page*100+0..2 (page 3
        // gives 300, 301, 302), and page 5 returns empty, leaving nine ids.
        val pages = loadUpTo200 { page ->
            if (page == 1) throw IOException("page 1 failed")
            if (page > 4) emptyList() else List(3) { Movie(page * 100 + it, "T", "") }
        }
        assertEquals(listOf(200, 201, 202, 300, 301, 302, 400, 401, 402), pages.map { it.id })
        val korean = MovieRepository.getKoreanSeries()
        assertTrue(korean.size > 1)
        // For K-Drama with true, the list matches getKoreanSeries in the same order; an unknown
        // row gives an empty list.
        assertEquals(korean.map { it.id }, coroutineScope { seeMoreTitles("K-Drama", true) }.map { it.id })
        assertEquals(emptyList<Movie>(), coroutineScope { seeMoreTitles("No Such Row", false) })
    }

    @Test fun searchFindsSeriesByTitleWordAndOpensOne() {
        launch("Search")
        rule.onNodeWithText("Type a title to find a series").assertExists()
        val box = rule.onNode(hasSetTextAction())
        // "light" finds both Harbor Lights and Hotel Moonlight, so matching ignores case and also
        // hits text inside a longer word.
        box.performTextReplacement("light")
        waitFor("Harbor Lights")
        rule.onNodeWithText("Hotel Moonlight").assertExists()
        box.performTextReplacement("zzz")
        waitFor("No series found for \"zzz\"")
        // A whitespace-only query shows the prompt again instead of searching.
        box.performTextReplacement("  ")
        rule.onNodeWithText("Type a title to find a series").assertExists()
        box.performTextReplacement("moon")
        waitFor("Hotel Moonlight")
        rule.onNodeWithText("Hotel Moonlight").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.zaltavik.SeriesDetailScreen", intent.component!!.className)
        // Tapping Hotel Moonlight opens SeriesDetailScreen with seriesId 2007.
        assertEquals(2007, intent.getIntExtra("seriesId", -1))
    }

    /**
     * NATIVE graphics mode makes draw actually render the frame.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun favoritesShowAndRemoveOneFromTheScreen() {
        val uid = signUp()
        FavoriteManager.saveFavorite(FavoriteItem(1001, "Iron Tide", "/m1001.jpg", isMovie = true))
        FavoriteManager.saveFavorite(FavoriteItem(2001, "Harbor Lights", "/s2001.jpg", isMovie = false))
        // Lets the two favourite writes complete before the app reads them.
        TestSupport.idle()
        launch("Favorites")
        waitFor("Iron Tide")
        // No image host answers here: after both mirrors fail, the poster is the titled placeholder
        rule.waitUntil(10_000) { draw(); rule.onAllNodesWithText("Iron Tide", useUnmergedTree = true).fetchSemanticsNodes().size == 2 }
        assertTrue(rule.onAllNodesWithContentDescription("Iron Tide", useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("Harbor Lights").performClick()
        assertEquals(2001, shadowOf(activity).nextStartedActivity.getIntExtra("seriesId", -1))
        rule.onNodeWithContentDescription("Remove Harbor Lights from favorites").performClick()
        rule.waitUntil(5_000) { !shows("Harbor Lights") }
        val stored = FirebaseDatabase.getInstance().getReference("Favorites/$uid").get().also { TestSupport.idle() }.result
        // Only 1001 remains stored under the user's favourites.
        assertEquals(listOf("1001"), stored.children.map { it.key })
        rule.onNodeWithText("Iron Tide").performClick()
        waitFor("Iron Tide: a tale of action and adventure.")
        // The detail shows Remove from favorites because the movie is saved.
        waitForIcon("Remove from favorites")
        rule.onNodeWithContentDescription("Download").performClick()
        val download = shadowOf(activity).nextStartedActivity
        assertEquals("com.zaltavik.DownloadActivity" to 1001, download.component!!.className to download.getIntExtra("movieId", -1))
    }

    @Test fun unknownMovieShowsAnErrorAndGoesBack() {
        signUp()
        // Id 9999 is not in the catalogue, so loading its detail fails.
        FavoriteManager.saveFavorite(FavoriteItem(9999, "Lost Film", "", isMovie = true))
        TestSupport.idle()
        launch("Favorites")
        waitFor("Lost Film")
        rule.onNodeWithText("Lost Film").performClick()
        waitFor("Couldn't load this movie")
        rule.onNodeWithText("Go back").performClick()
        // Go back returns to the favourites screen.
        waitFor("My Favorites")
    }

    @Test fun signedOutUserIsAskedToLogIn() {
        launch("Favorites")
        waitFor("Login Required")
        rule.onNodeWithText("Login").performClick()
        assertEquals("com.zaltavik.SignupActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        rule.onNodeWithText("Movies").performClick()
        waitFor("Trending Now")
        inRow(runBlocking { MovieRepository.getTrendingMovies() }[1].title, "Trending Now").performClick()
        // The add button appears once the details load; when signed out, both it and Download open
        // the Login Required dialog instead of acting.
        waitForIcon("Add to favorites")
        rule.onNodeWithContentDescription("Add to favorites").performClick()
        rule.onNodeWithText("Login Required").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        // Cancel closes the dialog and stays on the detail screen.
        rule.onNodeWithText("Login Required").assertDoesNotExist()
        rule.onNodeWithContentDescription("Download").performClick()
        rule.onNodeWithText("Login Required").assertExists()
    }
}
