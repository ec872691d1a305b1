/*
 * Robolectric UI tests of chat and of a friend's profile between alice and bob, whom setUp makes
 * friends through FriendsManager's request and accept calls. The tests switch the signed-in user
 * with signIn and open the Friends tab with openFriends. They check both the screen and the
 * database paths that ChatManager and FriendsManager write.
 */
package com.zaltavik

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.util.ChatManager
import com.zaltavik.util.FriendsManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 13: chat with a friend and a friend's profile, two friends on the Firebase stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * alice and bob hold the uids returned by sign-up.
     */
    private lateinit var alice: String
    private lateinit var bob: String

    /**
     * bob gets a gold medal and two favourites, a movie and a series, for the profile test. alice
     * sends the request and bob accepts it, so setUp ends signed in as bob.
     */
    @Before fun setUp() {
        TestSupport.resetBackend()
        TestSupport.online()
        alice = user("alice")
        bob = user("bob")
        TestSupport.write("Users/$bob/currentMedal", "gold")
        TestSupport.write("Favorites/$bob/1", mapOf("id" to 1, "title" to "Dune", "posterPath" to "", "movie" to true, "timestamp" to 1L))
        TestSupport.write("Favorites/$bob/2", mapOf("id" to 2, "title" to "Dark", "posterPath" to "", "movie" to false, "timestamp" to 2L))
        signIn("alice")
        runBlocking { FriendsManager.sendFriendRequest(bob) }
        signIn("bob")
        // single() fails unless bob has exactly one pending request, the one alice just sent.
        runBlocking { FriendsManager.acceptFriendRequest(FriendsManager.getFriendRequestsFlow().first().single().id) }
    }

    /**
     * Creates the auth account and its Users node with username and email.
     */
    private fun user(name: String) = TestSupport.signUp("$name@mail.com").also {
        TestSupport.write("Users/$it", mapOf("username" to name, "email" to "$name@mail.com"))
    }

    private fun signIn(name: String) = TestSupport.signIn("$name@mail.com")

    private fun exists(path: String) = FirebaseDatabase.getInstance().getReference(path).get().result.exists()

    /** Starts the app as [name] and opens the friends tab of its bottom bar, once the welcome popup is gone. */
    private fun openFriends(name: String): ActivityScenario<MainActivity> {
        signIn(name)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The test clock is moved on 5000ms instead of waiting in real time.
        compose.mainClock.advanceTimeBy(5000)
        compose.onNodeWithText("Friends").performClick()
        compose.waitForIdle()
        return scenario
    }

    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    private fun send(text: String) {
        // An empty text types nothing, so Send is pressed with an empty box.
        if (text.isNotEmpty()) compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitForIdle()
    }

    /**
     * Top edge in root coordinates; a smaller value is higher on the screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).getUnclippedBoundsInRoot().top

    @Test fun messagesShowInOrderUnderTodayAndTheFriendSeesThemWithUnreadCount() {
        val scenario = openFriends("alice")
        compose.onNodeWithContentDescription("Chat with bob").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("No messages yet").assertExists()
        send("")
        // Sending with an empty box writes nothing, so not even the Chats node exists.
        assertFalse(exists("Chats"))
        send("hi bob")
        send("second")
        // The Today header sits above both messages, and the older message sits above the newer
        // one.
        assertTrue(top("Today") < top("hi bob") && top("hi bob") < top("second"))
        scenario.close()

        openFriends("bob")
        click("Chats")
        compose.onNodeWithText("second").assertExists()
        // bob's conversation row shows alice's last message and an unread count of 2.
        compose.onNodeWithText("2").assertExists()
        click("alice")
        compose.onNodeWithText("hi bob").assertExists()
        compose.onNodeWithText("second").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("second").assertExists()
        // Opening the chat marked both messages as read, so the count is gone on return.
        compose.onNodeWithText("2").assertDoesNotExist()
    }

    @Test fun clearingHistoryEmptiesTheConversation() {
        signIn("alice")
        // The message is written through ChatManager as alice before the app starts.
        runBlocking { ChatManager.sendMessage(bob, "hello") }
        openFriends("alice")
        compose.onNodeWithContentDescription("Chat with bob").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("hello").assertExists()
        compose.onNodeWithContentDescription("More").performClick()
        click("Clear chat history")
        click("Clear")
        compose.onNodeWithText("No messages yet").assertExists()
        compose.onNodeWithText("hello").assertDoesNotExist()
        // Clearing removes the messages from the database, not only from the screen.
        assertFalse(exists("Chats/${FriendsManager.getConversationId(alice, bob)}/messages"))
    }

    @Test fun friendProfileShowsTheirDataAndRemovingEndsTheFriendshipBothWays() {
        openFriends("alice")
        click("bob")
        compose.onNodeWithText("bob").assertExists()
        compose.onNodeWithText("🥇 Gold").assertExists()
        // Index [0] is used because a title can appear in more than one node.
        compose.onAllNodesWithText("Dune")[0].assertExists()
        compose.onAllNodesWithText("Dark")[0].assertExists()
        compose.onNodeWithContentDescription("More").performClick()
        click("Remove Friend")
        click("Remove")
        // Removal deletes the Friends entry on both sides.
        assertFalse(exists("Friends/$alice/$bob") || exists("Friends/$bob/$alice"))
        // alice's friend list now counts zero offline friends.
        compose.onNodeWithText("⚪ Offline (0)").assertExists()
        compose.onNodeWithText("bob").assertDoesNotExist()
    }

    @Test fun profileOfSomeoneNoLongerAFriendShowsAnError() {
        openFriends("alice")
        compose.onAllNodesWithText("Search")[0].performClick() // the friends screen's tab, above the bottom bar's
        compose.onNode(hasSetTextAction()).performTextInput("bo")
        // Moves the clock on so the typed query "bo" produces results that list bob.
        compose.mainClock.advanceTimeBy(1000)
        compose.waitForIdle()
        // Bob removes Alice on his device while her search still lists him as a friend.
        signIn("bob")
        runBlocking { FriendsManager.removeFriend(alice) }
        signIn("alice")
        // The check happens when the profile opens, so it sees the removed friendship and shows
        // the error instead of bob's favourites and medal.
        click("bob")
        compose.onNodeWithText("Not friends - cannot view profile").assertExists()
        compose.onAllNodesWithText("Dune").assertCountEquals(0)
        compose.onNodeWithText("🥇 Gold").assertDoesNotExist()
    }
}
