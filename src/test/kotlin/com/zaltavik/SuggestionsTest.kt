/*
 * Exercises the Suggestion Box reached from the Profile tab: the one-time intro, posting, upvoting
 * and the login gate for signed-out users. Each test resets the backend, goes online and marks the
 * intro as seen in app_prefs, so only the intro test, which clears those prefs, sees it.
 * openSuggestions launches MainActivity and navigates to the box, first tapping away the welcome
 * popup when someone is signed in. Results are checked on screen and also by reading the
 * suggestions node back.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.TestSupport.signUp
import com.zaltavik.TestSupport.write
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SuggestionsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A getter, so each use fetches the preferences afresh from the application context.
     */
    private val prefs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    @Before fun clean() {
        TestSupport.resetBackend()
        TestSupport.online()
        // commit writes synchronously, so the flag is stored before any launch reads it.
        prefs.edit().putBoolean("has_seen_suggestion_box_intro", true).commit()
    }

    private fun openSuggestions() = ActivityScenario.launch(MainActivity::class.java).also {
        val signedIn = FirebaseAuth.getInstance().currentUser != null
        if (signedIn) {
            // The welcome popup lies over the top of the screen: tap it away first.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Welcome back", substring = true).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Welcome back", substring = true).performClick()
        }
        compose.onNodeWithText("Profile").performClick()
        // The signed-in profile scrolls; the signed-out one is a short column.
        compose.onNodeWithText("Suggestion Box").apply { if (signedIn) performScrollTo() }.performClick()
        compose.waitForIdle()
    }

    /**
     * signUp leaves the new user signed in; the username written here is what posts show as the
     * author.
     */
    private fun signUpAs(username: String) = signUp("$username@x.io").also { write("Users/$it/username", username) }

    private fun suggestion(id: String) = runBlocking {
        // !! fails the test if the suggestion node is missing.
        FirebaseDatabase.getInstance().getReference("suggestions/$id").get().await().getValue(Suggestion::class.java)!!
    }

    @Test fun introShowsOnlyOnTheFirstVisit() {
        // With the flag cleared, the intro appears on the first visit.
        prefs.edit().clear().commit()
        openSuggestions().use { compose.onNodeWithText("Got it").performClick() }
        assertTrue(prefs.getBoolean("has_seen_suggestion_box_intro", false))
        openSuggestions().use { compose.onNodeWithText("Welcome to the Suggestion Box").assertDoesNotExist() }
    }

    @Test fun postedSuggestionShowsWithTheUsername() {
        signUpAs("neo")
        openSuggestions().use {
            compose.onNodeWithContentDescription("Post suggestion").performClick()
            // Posting with no name first gives the validation message, and the same button is used
            // again once the fields are filled.
            compose.onNodeWithText("Post Suggestion").performClick()
            compose.onNodeWithText("Please enter movie/series name").assertExists()
            compose.onNodeWithText("Movie/Series name").performTextInput("Inception")
            compose.onNodeWithText("What did you like?").performTextInput("The dream layers")
            compose.onNodeWithText("Post Suggestion").performClick()
            compose.onNodeWithText("Inception").assertExists()
            compose.onNodeWithText("by neo").assertExists()
        }
    }

    @Test fun upvoteTogglesTheCount() {
        // The author is another user, so the signed-in user is upvoting someone else's post.
        write("suggestions/s1", mapOf("id" to "s1", "movieName" to "Dune", "userId" to "other", "username" to "trinity", "upvoteCount" to 0))
        val me = signUpAs("neo")
        openSuggestions().use {
            compose.onNodeWithContentDescription("Upvote").performClick()
            // After the tap, the content description changes from Upvote to Upvoted and the text
            // shows the new count.
            compose.onNodeWithContentDescription("Upvoted").assertTextEquals("1")
            // Upvotes are kept as a map from uid to true.
            assertEquals(mapOf(me to true), suggestion("s1").upvotes)
            compose.onNodeWithContentDescription("Upvoted").performClick()
            compose.onNodeWithContentDescription("Upvote").assertTextEquals("0")
            // A second tap removes the vote and brings the count back to 0.
            assertEquals(0, suggestion("s1").upvoteCount)
        }
    }

    @Test fun signedOutUserIsAskedToLogIn() {
        write("suggestions/s1", mapOf("id" to "s1", "movieName" to "Dune", "userId" to "other", "username" to "trinity"))
        openSuggestions().use { scenario ->
            compose.onNodeWithContentDescription("Upvote").performClick()
            compose.onNodeWithText("Login Required").assertExists()
            compose.onNodeWithText("Go Back").performClick()
            compose.onNodeWithContentDescription("Post suggestion").performClick()
            compose.onNodeWithText("Login").performClick()
            // Login opens SignupActivity, recorded by Robolectric rather than actually shown.
            scenario.onActivity { assertEquals(SignupActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className) }
            // The refused upvote left the stored count at 0.
            assertEquals(0, suggestion("s1").upvoteCount)
        }
    }
}
