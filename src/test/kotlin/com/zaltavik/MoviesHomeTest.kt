/*
 * Checks MainActivity's movies home against TmdbStandIn, which setUp starts and tearDown stops,
 * with the backend reset before each test. Most tests first fetch the expected content through
 * MovieRepository and then compare it with the screen: the hero, each tagged row with its See All
 * card, Continue Watching, favorites, the overview dialog, announcements and the error state. The
 * last three tests call the paging and genre helpers directly. They check how Bollywood and
 * Hollywood pages are interleaved, that mixed paging stops at 200 titles, and that each genre
 * section maps to the catalogue's genre id.
 */
package com.zaltavik

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.util.AnnouncementManager
import com.zaltavik.util.ContinueWatchingItem
import com.zaltavik.util.ContinueWatchingManager
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.TmdbStandIn

/** A screen wide enough to hold a whole row, so each row's cards are all on screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w2400dp-h1400dp")
class MoviesHomeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() {
        TestSupport.resetBackend()
        TestSupport.online()
        TmdbStandIn.start()
    }

    @After fun tearDown() = TmdbStandIn.stop()

    private fun launchHome(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    private fun waitFor(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun value(path: String) = runBlocking { FirebaseDatabase.getInstance().getReference(path).get().await().value }

    /** The titles a row shows, left to right, after checking it holds them and its "See All" card only. */
    private fun assertRow(tag: String, expected: List<Movie>) {
        // Scrolls the outer list until the row is reached, so the row's children exist before they
        // are counted.
        compose.onNodeWithTag("moviesHome").performScrollToNode(hasTestTag(tag))
        // The extra child is the See All card: seven titles expect eight children.
        compose.onNodeWithTag(tag).onChildren().assertCountEquals(expected.size + 1)
        val lefts = expected.map {
            // The unmerged tree is searched so a title can be found inside a card whose semantics
            // may be merged into one node.
            compose.onNode(hasText(it.title) and hasAnyAncestor(hasTestTag(tag)), useUnmergedTree = true)
                .fetchSemanticsNode().boundsInRoot.left
        }
        // Left edges already in ascending order mean the titles run left to right in the
        // repository's order.
        assertEquals(lefts.sorted(), lefts)
        compose.onNode(hasText("See All") and hasAnyAncestor(hasTestTag(tag)), useUnmergedTree = true).assertExists()
    }

    @Test fun homeShowsTheHeroAndEachRowFromTheCatalogue() {
        val trending = runBlocking { MovieRepository.getTrendingMovies() }
        val bollywood = runBlocking { MovieRepository.getBollywoodMovies() }
        val horror = runBlocking { MovieRepository.getMoviesByGenre(27) }
        // Each list needs more than seven titles so take(7) checks a full row; the hero is
        // expected to show trending[0].
        assertTrue(trending.size > 7 && bollywood.size > 7 && horror.isNotEmpty())
        launchHome()
        waitFor("Trending Now")
        compose.onNode(hasText(trending[0].title) and hasAnyAncestor(hasTestTag("hero")), useUnmergedTree = true).assertExists()
        assertRow("Trending Now", trending.take(7))
        assertRow("Bollywood", bollywood.take(7))
        assertRow("Horror", horror.take(7))
    }

    @Test fun continueWatchingRowShowsSavedMoviesAndDismissesThem() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // One movie and one show are saved locally, but only the movie is expected in the row,
        // with a single Remove button.
        ContinueWatchingManager.saveItem(context, ContinueWatchingItem(1003, "Orbit of Ash", "/m1003.jpg", true))
        ContinueWatchingManager.saveItem(context, ContinueWatchingItem(2001, "Harbor Lights", "/t2001.jpg", false))
        launchHome()
        waitFor("Continue Watching")
        compose.onNode(hasText("Orbit of Ash") and hasAnyAncestor(hasTestTag("Continue Watching")), useUnmergedTree = true).assertExists()
        compose.onAllNodesWithContentDescription("Remove").assertCountEquals(1)
        compose.onNodeWithContentDescription("Remove").performClick()
        // Removing the only shown item hides the whole row while the show stays stored.
        compose.onNodeWithText("Continue Watching").assertDoesNotExist()
        assertEquals(listOf(2001), ContinueWatchingManager.getAllContinueWatching(context).map { it.id })
    }

    @Test fun heroFavoriteAsksAGuestToLogInAndTogglesTheUsersFavorite() {
        val first = runBlocking { MovieRepository.getTrendingMovies() }[0]
        val scenario = launchHome()
        waitFor("Trending Now")
        // As a guest, tapping Favorite must bring up the login prompt instead of saving anything.
        compose.onNodeWithContentDescription("Favorite").performClick()
        compose.onNodeWithText("Please login to manage your favorites", substring = true).assertExists()
        compose.onNodeWithText("Login Now").performClick()
        scenario.onActivity {
            assertEquals("com.zaltavik.SignupActivity", shadowOf(it).nextStartedActivity.component?.className)
        }
        // Signing up while the screen is open means the next taps must act for the new user.
        val uid = TestSupport.signUp("fan@x.io")
        compose.onNodeWithContentDescription("Favorite").performClick()
        compose.waitForIdle()
        // The stored favorite is a map keyed under the movie id, and its title must be the hero's.
        assertEquals(first.title, (value("Favorites/$uid/${first.id}") as Map<*, *>)["title"])
        compose.onNodeWithContentDescription("Favorite").performClick()
        compose.waitForIdle()
        assertNull(value("Favorites/$uid/${first.id}"))
    }

    @Test fun heroInfoShowsTheOverviewFromTheApi() {
        val first = runBlocking { MovieRepository.getTrendingMovies() }[0]
        launchHome()
        waitFor("Trending Now")
        compose.onNodeWithContentDescription("Info").performClick()
        // The dialog must show exactly the text fetchMovieOverview returns for the hero's id; !!
        // fails the test if there is none.
        compose.onNodeWithText(runBlocking { MovieRepository.fetchMovieOverview(first.id) }!!).assertExists()
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Close").assertDoesNotExist()
    }

    @Test fun announcementShowsWithItsActionAndHidesWhenDismissedOrExpired() {
        // The manager listens from its first use; the backend reset above dropped that listener.
        AnnouncementManager::class.java.getDeclaredMethod("startListening").apply { isAccessible = true }.invoke(AnnouncementManager)
        TestSupport.write("Announcement", mapOf("enabled" to true, "title" to "News", "message" to "New titles every Friday",
            "actionButton" to mapOf("text" to "Read more", "url" to "https://example.org/news")))
        val scenario = launchHome()
        waitFor("New titles every Friday")
        compose.onNodeWithText("Read more").performClick()
        scenario.onActivity {
            val intent = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "https://example.org/news", intent.action to intent.dataString)
        }
        // Enabled but with expiresAt one second in the past, so the announcement must not show.
        TestSupport.write("Announcement", mapOf("enabled" to true, "message" to "Old news", "expiresAt" to System.currentTimeMillis() - 1000))
        compose.waitForIdle()
        compose.onNodeWithText("Old news").assertDoesNotExist()
        // The original message is written again to bring the banner back before testing Dismiss.
        TestSupport.write("Announcement", mapOf("enabled" to true, "message" to "New titles every Friday"))
        waitFor("New titles every Friday")
        compose.onNodeWithContentDescription("Dismiss").performClick()
        compose.onNodeWithText("New titles every Friday").assertDoesNotExist()
        compose.onNodeWithText("Trending Now").assertExists()
    }

    @Test fun withTheApiDownTheHomeShowsItsErrorStateAndRetries() {
        TmdbStandIn.stop()
        launchHome()
        waitFor("Couldn't load movies")
        // No indeterminate progress indicator may remain, so loading has ended in the error state.
        compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertCountEquals(0)
        TmdbStandIn.start()
        compose.onNodeWithText("Retry").performClick()
        waitFor("Trending Now")
    }

    @Test fun seeAllListsInterleaveBollywoodAndHollywoodAndPageOnToAllTitles() = runBlocking {
        val bolly = MovieRepository.getBollywoodMovies(1).map { it.id }
        // Two Hollywood pages are fetched so zip does not stop short of the Bollywood list; zip
        // ends at the shorter list.
        val holly = (1..2).flatMap { MovieRepository.getTrendingMoviesHollywood(it) }.map { it.id }
        val page1 = getAllTrendingMoviesUpTo200(1).map { it.id }
        // Page 1 must alternate bolly[0], holly[0], bolly[1], holly[1] and so on, for twice the
        // number of Bollywood ids.
        assertEquals(bolly.zip(holly).flatMap { listOf(it.first, it.second) }, page1.take(2 * bolly.size))
        // The full list must hold no duplicate ids and exactly the ids of these pages combined.
        val all = getMixedMoviesUpTo200 { getAllTrendingMoviesUpTo200(it) }.map { it.id }
        assertEquals((bolly + holly).toSet(), all.toSet())
        assertEquals(all.size, all.toSet().size)
        assertTrue(holly.size > 20)
    }

    @Test fun mixedPagingStopsAt200() = runBlocking {
        val pages = mutableListOf<Int>()
        // Each page yields 30 distinct ids (page × 100 + index, so page 3 gives 300 to 329); six
        // pages give 180 and seven give 210, so the list stops after seven pages and keeps 200.
        val all = getMixedMoviesUpTo200 { page -> pages += page; List(30) { Movie(page * 100 + it, "T", "") } }
        assertEquals(200, all.size)
        assertEquals(7, pages.size)
    }

    @Test fun genreSectionsUseTmdbMovieGenreIds() {
        // Read from the working directory; genre ids map to the catalogue's movie genre names.
        val genres = JSONObject(File("stubs/standin/tmdb-catalogue.json").readText()).getJSONArray("movie_genres")
        val names = (0 until genres.length()).associate { genres.getJSONObject(it).let { g -> g.getInt("id") to g.getString("name") } }
        movieGenreSections.forEach { (type, title) ->
            assertEquals(title, names[getSectionGenreId(type)]?.replace("Science Fiction", "Sci-Fi"))
        }
    }
}
