/*
 * Drives MainActivity's friends screen under Robolectric. Each test starts from a reset backend
 * with fresh accounts for bob and alice. signIn switches the current user, so whichever user
 * signed in last is the one the app and FriendsManager act for, and the order of signIn calls
 * decides each step's outcome. Requests are set up either through FriendsManager or by tapping in
 * the UI. Results are checked on screen and by reading the Friends and FriendRequests paths from
 * the database.
 */
package com.zaltavik

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.util.FriendsManager
import com.zaltavik.util.PresenceManager
import com.zaltavik.util.friendRequestsFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 12: the friends screen, with users on the Firebase stand-in. */
@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    /**
     * An empty rule starts no activity itself, so show() can launch MainActivity after the test
     * has chosen who is signed in.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var alice: String
    private lateinit var bob: String

    @Before fun setUp() {
        TestSupport.resetBackend()
        TestSupport.online()
        // bob is signed up before alice, so alice is the signed-in user when each test body
        // begins; tests that act as bob call signIn first.
        bob = user("bob")
        alice = user("alice")
    }

    /** Signs up [name] (signed in afterwards) with the Users record the app reads. */
    private fun user(name: String) = TestSupport.signUp("$name@mail.com").also {
        // it is the uid returned by signUp, so the record lands under Users/<uid> with the
        // username the search results and request lists display.
        TestSupport.write("Users/$it", mapOf("username" to name, "email" to "$name@mail.com"))
    }

    private fun signIn(name: String) = TestSupport.signIn("$name@mail.com")

    /**
     * The sender stays signed in after this returns, so callers that need the receiver must sign
     * in again.
     */
    private fun request(from: String, to: String) {
        signIn(from)
        // Checking isSuccess makes a refused request fail here rather than at some later, less
        // telling UI assertion.
        runBlocking { assertTrue(FriendsManager.sendFriendRequest(to).isSuccess) }
    }

    /** Starts the app and opens the friends tab of its bottom bar, once the welcome popup is gone. */
    private fun show() {
        ActivityScenario.launch(MainActivity::class.java)
        // Moves the test clock 5000 ms of virtual time instead of waiting in real time, so the tab
        // tap that follows runs at a predictable point.
        compose.mainClock.advanceTimeBy(5000)
        compose.onNodeWithText("Friends").performClick()
        compose.waitForIdle()
    }

    /**
     * result is read from the Task without waiting, so this holds only if the database read has
     * already completed when get() returns.
     */
    private fun exists(path: String) = FirebaseDatabase.getInstance().getReference(path).get().result.exists()

    private fun search(text: String) {
        // Text is appended, not replaced, so consecutive calls build up the query: search("b")
        // then search("o") leaves "bo" in the field.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        // Moving the clock 1000 ms lets results that appear only after a delay reach the screen
        // before the next assertion.
        compose.mainClock.advanceTimeBy(1000)
        compose.waitForIdle()
    }

    @Test fun searchSendsRequestAndRefusesSecondSendWithReason() {
        val bobby = user("bobby")
        signIn("alice")
        show()
        compose.onAllNodesWithText("Search")[0].performClick() // the friends screen's tab, above the bottom bar's
        search("b")
        // With the single letter "b" no user row is expected, although both names start with it;
        // only "bo" must list bob and bobby.
        compose.onNodeWithText("bob").assertDoesNotExist()
        search("o")
        compose.onNodeWithText("bob").assertExists()
        compose.onNodeWithText("bobby").assertExists()

        // Index 0 is taken to be bob's row, so the test relies on bob being listed before bobby.
        compose.onAllNodesWithText("Add")[0].performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Friend request sent to bob").assertExists()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Sent").assertExists()

        // The same request goes out from another device while bobby's row still offers "Add".
        runBlocking { FriendsManager.sendFriendRequest(bobby) }
        // Only bobby's row still shows Add, so a single node matches; the tap meets the request
        // already sent and must show the refusal, not the success dialog.
        compose.onNodeWithText("Add").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Request already sent").assertExists()
        compose.onNodeWithText("Friend request sent to bobby").assertDoesNotExist()
        // Two Sent labels and exactly two FriendRequests children confirm that the refused tap
        // stored no duplicate.
        compose.onAllNodesWithText("Sent").assertCountEquals(2)
        val pending = FirebaseDatabase.getInstance().getReference("FriendRequests").get().result.childrenCount
        assertEquals(2L, pending)
    }

    @Test fun incomingRequestShowsWithBadgeAndAcceptOrDeclineDecidesFriendship() {
        val carol = user("carol")
        request("alice", bob)
        signIn("bob")
        show()
        // A node holding both "Requests" and "1" is the tab with its badge counting the one
        // pending request.
        compose.onNode(hasText("Requests") and hasText("1")).assertExists()
        compose.onNodeWithText("Requests").performClick()
        compose.onNodeWithText("alice").assertExists()
        compose.onNodeWithText("Accept").performClick()
        compose.waitForIdle()
        // Accepting must write the friendship in both directions.
        assertTrue(exists("Friends/$bob/$alice") && exists("Friends/$alice/$bob"))
        compose.onNodeWithText("alice").assertDoesNotExist()

        request("carol", bob)
        // request() left carol signed in, so bob signs in again; the already open screen must pick
        // up the new request without a relaunch.
        signIn("bob")
        compose.waitForIdle()
        compose.onNodeWithText("carol").assertExists()
        compose.onNodeWithText("Decline").performClick()
        compose.waitForIdle()
        assertFalse(exists("Friends/$bob/$carol") || exists("Friends/$carol/$bob"))
        compose.onNodeWithText("carol").assertDoesNotExist()
        // With the only pending request declined, the badge showing 1 must be gone.
        compose.onNode(hasText("Requests") and hasText("1")).assertDoesNotExist()

        // "Friends" is also the bottom bar's label, so the sibling matcher picks the friends
        // screen's own tab, the one next to Requests.
        compose.onNode(hasText("Friends") and hasAnySibling(hasText("Requests"))).performClick()
        compose.onNodeWithText("alice").assertExists()
        compose.onNodeWithText("carol").assertDoesNotExist()
    }

    @Test fun friendMovesFromOnlineToOfflineWhenTheirPresenceChanges() {
        request("alice", bob)
        signIn("bob")
        // Bob accepts the only request from the flow's first emission, then marks himself online
        // while still signed in.
        runBlocking { FriendsManager.acceptFriendRequest(FriendsManager.getFriendRequestsFlow().first().single().id) }
        PresenceManager.onUserLoggedIn()
        signIn("alice")
        show()
        compose.onNodeWithText("🟢 Online (1)").assertExists()
        compose.onNodeWithText("⚪ Offline (0)").assertExists()

        // Bob logs out on his device.
        signIn("bob")
        // The presence change is made as bob while alice's screen stays open; the group counts
        // must swap from 1 online to 1 offline without a relaunch.
        PresenceManager.onUserLoggedOut()
        compose.waitForIdle()
        compose.onNodeWithText("🟢 Online (0)").assertExists()
        compose.onNodeWithText("⚪ Offline (1)").assertExists()
        compose.onNodeWithText("bob").assertExists()
    }

    @Test fun cancelledRequestIsGoneForTheReceiver() {
        request("alice", bob)
        // request() left alice signed in, so the screen opens as the sender.
        show()
        compose.onAllNodesWithText("Search")[0].performClick() // the friends screen's tab, above the bottom bar's
        search("bo")
        compose.onNodeWithText("Sent").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Add").assertExists()

        signIn("bob")
        // friendRequestsFlow runs inside callbackFlow's producer block and first() takes its first
        // emitted list, which must be empty for bob once the request is cancelled.
        assertEquals(emptyList<Any>(), runBlocking { callbackFlow { friendRequestsFlow() }.first() })
    }
}
