/*
 * Calls the util managers directly, without any UI, against the backend that TestSupport resets
 * before each test, and reads results back with value(). signUp leaves the new user signed in, so
 * the order of signUp and signIn calls decides whose data each manager call writes or reads. The
 * tests cover favorites seen from a friend's profile, medal thresholds, friend requests,
 * continue-watching saves and badge listening across a sign-out.
 */
package com.zaltavik

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.TestSupport.signIn
import com.zaltavik.TestSupport.signUp
import com.zaltavik.TestSupport.write
import com.zaltavik.util.ActiveTimeTracker
import com.zaltavik.util.BadgeManager
import com.zaltavik.util.ContinueWatchingItem
import com.zaltavik.util.FavoriteItem
import com.zaltavik.util.FavoriteManager
import com.zaltavik.util.FirebaseContinueWatchingManager
import com.zaltavik.util.FriendsManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManagersTest {
    /**
     * await suspends until the read Task completes; a null value means nothing is stored at the
     * path.
     */
    private fun value(path: String) = runBlocking { FirebaseDatabase.getInstance().getReference(path).get().await().value }

    @Before fun clean() = TestSupport.resetBackend()

    @Test fun favoriteIsFoundWhereTheFriendProfileReadsIt() = runBlocking {
        val a = signUp("a@x.io")
        // Saved while a is signed in; b is then made a's friend by writing Friends/b/a directly,
        // so b's read of a's profile must find the favorite where the profile looks.
        FavoriteManager.saveFavorite(FavoriteItem(7, "Dune", "/dune.jpg", isMovie = false))
        val b = signUp("b@x.io")
        write("Friends/$b/$a", mapOf("friendsSince" to 1L))
        val item = FriendsManager.getFriendProfile(a).getOrThrow().favorites.single()
        assertEquals("Dune", item.title)
        assertFalse(item.isMovie)
        // a signs back in because removeFavorite acts for the current user.
        signIn("a@x.io")
        FavoriteManager.removeFavorite(7)
        assertEquals(null, value("Favorites/$a/7"))
    }

    @Test fun medalThresholds() {
        // Worked values: 119 gives Silver with 1 left, so Silver starts at 120; 120 gives Gold
        // with 1320 left, so Gold starts at 1440; at 780 progress is (780−120)/(1440−120) = 0.5.
        assertEquals("Silver" to 1L, ActiveTimeTracker.getNextMedalInfo(119).let { it.first to it.second })
        assertEquals("Gold" to 1320L, ActiveTimeTracker.getNextMedalInfo(120).let { it.first to it.second })
        assertEquals(0.5f, ActiveTimeTracker.getNextMedalInfo(780).third)
        assertEquals("Platinum", ActiveTimeTracker.getNextMedalInfo(1440).first)
        assertEquals("Diamond", ActiveTimeTracker.getNextMedalInfo(10080).first)
    }

    @Test fun friendRequestsAreSentAcceptedAndDeclined() = runBlocking {
        // Usernames are written so the request list can be checked by fromUsername.
        val a = signUp("a@x.io"); write("Users/$a/username", "alice")
        val c = signUp("c@x.io"); write("Users/$c/username", "carol")
        val b = signUp("b@x.io"); write("Users/$b/username", "bob")
        signIn("a@x.io")
        assertTrue(FriendsManager.sendFriendRequest(b).isSuccess)
        // A second send from the same sender must fail with this message instead of adding another
        // request.
        assertEquals("Request already sent", FriendsManager.sendFriendRequest(b).exceptionOrNull()?.message)
        signIn("c@x.io")
        assertTrue(FriendsManager.sendFriendRequest(b).isSuccess)

        signIn("b@x.io")
        val requests = FriendsManager.getFriendRequestsFlow().first()
        assertEquals(setOf("alice", "carol"), requests.map { it.fromUsername }.toSet())
        assertTrue(FriendsManager.acceptFriendRequest(requests.first { it.fromUserId == a }.id).isSuccess)
        assertTrue(FriendsManager.declineFriendRequest(requests.first { it.fromUserId == c }.id).isSuccess)

        // Accepting writes both directions, each entry holding the other user's username;
        // declining writes neither.
        assertEquals("alice", value("Friends/$b/$a/username"))
        assertEquals("bob", value("Friends/$a/$b/username"))
        assertEquals(null, value("Friends/$b/$c"))
        assertEquals(null, value("Friends/$c/$b"))
    }

    @Test fun aResumeSaveKeepsTheTitleAndPosterThatTheListNeeds() = runBlocking {
        val a = signUp("a@x.io")
        FirebaseContinueWatchingManager.saveItem(a, ContinueWatchingItem(5, "Dune", "/dune.jpg", isMovie = true))
        // saveToFirebase gets only the id and type, so the title in the list must come from the
        // item saved just before.
        FirebaseContinueWatchingManager.saveToFirebase(5, isMovie = true)
        assertEquals(listOf("Dune"), FirebaseContinueWatchingManager.getAllFromFirebase().map { it.title })
    }

    @Test fun afterASignOutTheNextUsersBadgesAreHeard() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        signUp("a@x.io")
        BadgeManager.startListening(app)
        TestSupport.signOut()
        // After the sign-out the listener is stopped and then restarted for b; the badge written
        // under b's path must surface as newBadge, read straight after the write without waiting.
        BadgeManager.stopListening()
        val b = signUp("b@x.io")
        BadgeManager.startListening(app)
        write("Users/$b/badges/star", mapOf("name" to "Star", "assignedAt" to 1L))
        assertEquals("Star", BadgeManager.newBadge.value?.name)
    }
}
