/*
 * Robolectric UI tests of sign-up, log-out, log-in and the live profile screen. They drive real
 * activities through ActivityScenario and check the database with blocking reads. Each test starts
 * from TestSupport.resetBackend and online, creates users with signUp and write, then fills the
 * login form with submit or opens the profile tab with openProfile.
 */
package com.zaltavik

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.TestSupport.signUp
import com.zaltavik.TestSupport.write
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * An empty compose rule, because each test launches its own activities instead of one host
     * activity.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Blocks on a one-shot read and returns the raw value at [path], or null when nothing is
     * stored there.
     */
    private fun value(path: String) = runBlocking { FirebaseDatabase.getInstance().getReference(path).get().await().value }

    @Before fun clean() {
        TestSupport.resetBackend()
        TestSupport.online()
    }

    /**
     * Replaces the text of the Email and Password fields, taps [button] and waits until the UI is
     * idle so the outcome can be asserted.
     */
    private fun submit(email: String, password: String, button: String) {
        compose.onNodeWithText("Email").performTextReplacement(email)
        compose.onNodeWithText("Password").performTextReplacement(password)
        compose.onNodeWithText(button).performClick()
        compose.waitForIdle()
    }

    /**
     * Returns the scenario so the caller can close it or use onActivity.
     */
    private fun openProfile() = ActivityScenario.launch(MainActivity::class.java).also {
        compose.onNodeWithText("Profile").performClick()
        compose.waitForIdle()
    }

    @Test fun signUpCreatesTheAccountAndOpensTheApp() {
        ActivityScenario.launch(SignupActivity::class.java).use { scenario ->
            submit("new@x.io", "secret1", "Sign Up")
            val uid = FirebaseAuth.getInstance().currentUser!!.uid
            assertEquals("new@x.io", value("Users/$uid/email"))
            // createdAt must be stored as a Long.
            assertTrue(value("Users/$uid/createdAt") is Long)
            scenario.onActivity {
                // Sign-up starts MainActivity and finishes its own activity.
                assertEquals(MainActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className)
                assertTrue(it.isFinishing)
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            // The new user has no username yet, so MainActivity asks for one; the wait allows up
            // to 10 seconds.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Choose a username").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test fun logOutThenLogInAgain() {
        val friend = signUp("friend@x.io")
        val uid = signUp("me@x.io")
        // The stored fcmToken and the friendship in both directions let the test check what
        // logging out clears and what logging back in updates.
        write("Users/$uid", mapOf("username" to "me", "fcmToken" to "token1"))
        write("Friends/$uid/$friend", mapOf("username" to "friend"))
        write("Friends/$friend/$uid", mapOf("username" to "me"))
        openProfile().use { scenario ->
            compose.onNodeWithText("Log Out").performScrollTo().performClick()
            assertNull(FirebaseAuth.getInstance().currentUser)
            // Logging out marks the user inactive and deletes the fcmToken.
            assertEquals(false, value("Users/$uid/isActive"))
            assertNull(value("Users/$uid/fcmToken"))
            compose.onNodeWithText("Login").performClick()
            scenario.onActivity { assertEquals(SignupActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className) }
        }
        ActivityScenario.launch(SignupActivity::class.java).use {
            // An empty email shows the validation message.
            submit("", "secret1", "Login")
            compose.onNodeWithText("Please enter email and password").assertExists()
            submit("me@x.io", "wrong1", "Login")
            // A wrong password shows the auth error's own message and leaves nobody signed in.
            compose.onNodeWithText("The password is invalid or the user does not have a password.").assertExists()
            assertNull(FirebaseAuth.getInstance().currentUser)
            submit("me@x.io", "secret1", "Login")
            assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        }
        // Opening the app sets isActive to true both on the user and on the friend's copy under
        // Friends.
        ActivityScenario.launch(MainActivity::class.java).use { // as the login opens it
            compose.waitForIdle()
            assertEquals(true, value("Users/$uid/isActive"))
            assertEquals(true, value("Friends/$friend/$uid/isActive"))
        }
    }

    @Test fun profileShowsTheUserDataLive() {
        val uid = signUp("p@x.io")
        write("Users/$uid", mapOf(
            "username" to "neo", "email" to "p@x.io", "totalActiveTime" to 150L, "totalPoints" to 150L, "currentMedal" to "silver",
            "badges" to mapOf("b1" to mapOf("name" to "Early Bird", "color" to "#FF0000"), "b2" to mapOf("name" to "Critic"))
        ))
        openProfile()
        compose.onNodeWithText("neo").assertExists()
        // totalActiveTime is in minutes: 150 shows as 2h 30m, and together with the 21h 30m left
        // to Gold it makes 24h.
        compose.onNodeWithText("Active time: 2h 30m").assertExists()
        compose.onNodeWithText("Points: 150").assertExists()
        compose.onNodeWithText("Medal: 🥈 Silver").assertExists()
        compose.onNodeWithText("Next: Gold in 21h 30m").assertExists()
        compose.onNodeWithText("Early Bird").assertExists()
        compose.onNodeWithText("Critic").assertExists()
        write("Users/$uid/totalPoints", 175L)
        // The database write alone updates the screen, so the profile reads the user node live.
        compose.onNodeWithText("Points: 175").assertExists()
    }
}
