/*
 * Robolectric tests that move MainActivity out of and back to the foreground and read what the app
 * wrote to the Firebase database. One test checks active time, points and medal after a minute;
 * the other checks the user's isActive and lastSeen and the copy of isActive in a friend's list.
 * setUp resets the backend, starts the process lifecycle and goes online. Every test must assign
 * scenario, because close() uses it.
 */
package com.zaltavik

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.TestSupport.signUp
import com.zaltavik.TestSupport.write
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Presence and active time follow the app to the background and back, through MainActivity and the process lifecycle. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zaltavik.util.ActiveTimeTracker"]) // its clock is the device's, which the test moves
class PresenceTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Reads a value by blocking on the database get, so the read returns a value rather than a
     * task.
     */
    private fun value(path: String) = runBlocking { FirebaseDatabase.getInstance().getReference(path).get().await().value }

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun setUp() {
        TestSupport.resetBackend()
        TestSupport.startProcess()
        TestSupport.online()
    }

    /** The app is closed, so the process lifecycle starts the next test in the background. */
    @After fun close() {
        scenario.close()
        // Idling a second lets the delayed process-lifecycle stop run before the next test.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /** The user leaves the app: its last activity stops, and the process lifecycle follows after its delay. */
    private fun leave() {
        // CREATED stops the activity, which is how the test leaves the app.
        scenario.moveToState(Lifecycle.State.CREATED)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test fun aMinuteInFrontAddsActiveTimeAndPointsAndTheMedalFollows() {
        val uid = signUp("p@x.io")
        // 119 is seeded in both counters; the test expects one minute in front to reach 120 and
        // the silver medal.
        write("Users/$uid", mapOf("username" to "neo", "totalActiveTime" to 119L, "totalPoints" to 119L, "currentMedal" to "bronze"))
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The clock is moved forward one minute while the activity is in front.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        leave()
        TestSupport.idle()
        assertEquals(listOf(120L, 120L, "silver"), listOf("totalActiveTime", "totalPoints", "currentMedal").map { value("Users/$uid/$it") })
    }

    @Test fun leavingTheAppMarksTheUserOfflineForFriendsAndComingBackOnline() {
        val alice = signUp("alice@x.io")
        val bob = signUp("bob@x.io")
        write("Users/$bob/username", "bob")
        write("Friends/$alice/$bob", mapOf("username" to "bob"))
        write("Friends/$bob/$alice", mapOf("username" to "alice"))
        scenario = ActivityScenario.launch(MainActivity::class.java)
        TestSupport.idle()
        // The last user signed up is bob, so his entry in alice's friend list turns active.
        assertEquals(true, value("Friends/$alice/$bob/isActive"))
        val seen = value("Users/$bob/lastSeen") as Long
        // Waits 2 ms so the lastSeen written on leaving is strictly greater than the one read
        // above.
        Thread.sleep(2)
        leave()
        assertEquals(false, value("Users/$bob/isActive"))
        assertTrue((value("Users/$bob/lastSeen") as Long) > seen)
        assertEquals(false, value("Friends/$alice/$bob/isActive"))
        // Resuming the activity marks bob active again, both for himself and in alice's list.
        scenario.moveToState(Lifecycle.State.RESUMED)
        TestSupport.idle()
        assertEquals(true, value("Users/$bob/isActive"))
        assertEquals(true, value("Friends/$alice/$bob/isActive"))
    }
}
