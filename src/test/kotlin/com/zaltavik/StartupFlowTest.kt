/*
 * Drives MainActivity under Robolectric and checks three startup prompts: a network notice that
 * stays away once dismissed, a badge celebration set off by a live write under the user's badges,
 * and a feedback dialog gated on totalActiveTime. Before each launch, the in-process backend is
 * reset, the device is put online and any pending celebration is cleared. Several tests launch
 * twice to compare a first start with a later one, because what a prompt remembers only shows on
 * the next start.
 */
package com.zaltavik

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.util.BadgeManager
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 4: the Jio notice, the badge celebration and the feedback prompt, as MainActivity starts them. */
@RunWith(RobolectricTestRunner::class)
class StartupFlowTest {
    /**
     * An empty rule starts no activity itself, so each test launches MainActivity through
     * ActivityScenario and the rule finds whatever Compose content is on screen.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() {
        TestSupport.resetBackend()
        TestSupport.online()
        // BadgeManager is a process-wide object, so a celebration left over from an earlier test
        // could otherwise cover this test's screen.
        BadgeManager.dismissCelebration()
    }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java)
    /**
     * Blocks on the read Task so a test can assert on the stored value directly.
     */
    private fun value(path: String) = runBlocking { FirebaseDatabase.getInstance().getReference(path).get().await().value }
    /**
     * Polls for up to 10 seconds for a node with exactly this text and fails the test on timeout.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Matches substrings, so any node containing the text counts as present.
     */
    private fun absent(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    /** Waits for the main screen, then lets the checks that follow it run. */
    private fun settle() {
        waitFor("Profile")
        // Moves the Compose clock 5 seconds ahead, so an absent prompt afterwards was not shown at
        // all rather than not shown yet.
        compose.mainClock.advanceTimeBy(5_000)
        compose.waitForIdle()
    }

    @Test fun theJioNoticeShowsOnFirstStartAndNotAgainOnceDismissed() {
        launch().use {
            waitFor("Jio Network Notice")
            compose.onNodeWithText("Understood").performClick()
            compose.waitForIdle()
            // The first launch only dismisses; the second launch proves the dismissal was
            // remembered across starts.
            assertTrue(absent("Jio Network Notice"))
        }
        launch().use {
            settle()
            assertTrue(absent("Jio Network Notice"))
        }
    }

    @Test fun aBadgeGivenToTheUserIsCelebratedOnce() {
        val uid = TestSupport.signUp("neo@x.io")
        TestSupport.write("Users/$uid/username", "neo")
        BadgeManager.stopListening() // BadgeManager lives on from earlier tests: let MainActivity start it afresh
        launch().use {
            settle()
            // Written after the main screen settles, so the badge arrives through the live
            // listener rather than at startup.
            TestSupport.write("Users/$uid/badges/b1", mapOf("name" to "Binge Master", "color" to "#FFD700", "icon" to "🍿", "assignedAt" to 1_700_000_000_000L))
            waitFor("You earned the “Binge Master” badge.")
            compose.onNodeWithText("🍿").assertExists()
            compose.onNodeWithText("Awesome!").performClick()
            compose.waitForIdle()
            assertTrue(absent("Binge Master"))
        }
        launch().use {
            settle()
            assertTrue(absent("Binge Master"))
        }
    }

    @Test fun afterThirtyMinutesTheFeedbackDialogTakesARatingAndSavesIt() {
        val uid = TestSupport.signUp("neo@x.io")
        // 29 is one below the threshold, so the first launch must show no dialog.
        TestSupport.write("Users/$uid", mapOf("username" to "neo", "totalActiveTime" to 29L))
        launch().use {
            settle()
            assertTrue(absent("Enjoying the app?"))
        }
        // Raising the value to 30 makes the next start show the dialog, which puts the threshold
        // between 29 and 30.
        TestSupport.write("Users/$uid/totalActiveTime", 30L)
        launch().use {
            waitFor("Enjoying the app?")
            // Sending stays disabled until a star rating is picked.
            compose.onNodeWithText("Send Feedback").assertIsNotEnabled()
            compose.onNodeWithContentDescription("4 stars").performClick()
            compose.onNodeWithText("Your feedback (optional)").performTextReplacement("More anime, please")
            compose.onNodeWithText("Send Feedback").performClick()
            compose.waitUntil(10_000) { absent("Enjoying the app?") }
        }
        // Feedback is stored under a generated key, so the test takes the only entry; single()
        // also fails if more than one was written.
        val entry = (value("Users/$uid/feedback") as Map<*, *>).values.single() as Map<*, *>
        // Read as Number, because the database gives whole numbers back as Long.
        assertEquals(4, (entry["rating"] as Number).toInt())
        assertEquals("More anime, please", entry["feedbackText"])
        assertEquals(true, value("Users/$uid/hasSubmittedFeedback"))
    }
}
