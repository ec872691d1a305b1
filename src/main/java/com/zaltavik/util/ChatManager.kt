/*
 * Reads and writes friend chats in the Realtime Database, using FriendsManager's database
 * reference and its conversation ids. The write calls find the signed-in user through
 * FriendsManager and return without writing when nobody is signed in. The reads are Flows built by
 * listen, which attaches a ValueEventListener while the flow is collected and removes it when
 * collection is cancelled.
 */
package com.zaltavik.util

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.zaltavik.model.ChatConversation
import com.zaltavik.model.ChatMessage
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Chats between friends, under Chats/<conversationId> (the id FriendsManager.getConversationId
 * makes, and the node removeFriend deletes): participants/<uid> = username, messages/<pushId> =
 * ChatMessage (isRead stored as "read"), typing/<uid> = Boolean.
 */
object ChatManager {
    private val database = FriendsManager.database

    /**
     * Null when signed out; otherwise the conversation id of the signed-in user and this friend.
     */
    private fun chat(friendUserId: String): String? =
        FriendsManager.getCurrentUserId()?.let { FriendsManager.getConversationId(it, friendUserId) }

    /**
     * Returns an empty string when the user has no stored username.
     */
    private suspend fun username(uid: String) =
        database.child("Users").child(uid).child("username").get().await().getValue(String::class.java) ?: ""

    suspend fun sendMessage(friendUserId: String, text: String) {
        val me = FriendsManager.getCurrentUserId() ?: return
        val chatRef = database.child("Chats").child(FriendsManager.getConversationId(me, friendUserId))
        val myName = username(me)
        // Firebase push keys sort in creation order, so messages listed by key come out in the
        // order they were sent.
        val id = chatRef.child("messages").push().key ?: return
        val message = ChatMessage(id, me, myName, friendUserId, text, System.currentTimeMillis())
        // A single updateChildren writes both participants, the message and this user's typing
        // flag together. The conversation therefore appears with both names, and sending clears
        // this user's typing flag. Both usernames are read again on every send.
        chatRef.updateChildren(mapOf(
            "participants/$me" to myName,
            "participants/$friendUserId" to username(friendUserId),
            "messages/$id" to message,
            "typing/$me" to false
        )).await()
    }

    /** The conversation's messages in the order they were sent; empty when there are none. */
    fun getMessagesFlow(friendUserId: String): Flow<List<ChatMessage>> = listen(chat(friendUserId)?.let { "Chats/$it/messages" }, emptyList()) { snapshot ->
        snapshot.children.mapNotNull { it.getValue(ChatMessage::class.java) }
    }

    /**
     * Watches the friend's typing flag, not this user's; a missing flag reads as false.
     */
    fun getTypingFlow(friendUserId: String): Flow<Boolean> = listen(chat(friendUserId)?.let { "Chats/$it/typing/$friendUserId" }, false) {
        it.getValue(Boolean::class.java) ?: false
    }

    fun setTyping(friendUserId: String, isTyping: Boolean) {
        val me = FriendsManager.getCurrentUserId() ?: return
        // The write is not awaited: it is started and the call returns at once.
        database.child("Chats").child(FriendsManager.getConversationId(me, friendUserId)).child("typing").child(me).setValue(isTyping)
    }

    /** The signed-in user's conversations that hold messages, the latest first. */
    fun getConversationsFlow(): Flow<List<ChatConversation>> {
        val me = FriendsManager.getCurrentUserId()
        // Listens to the whole Chats node and keeps only chats where this user is a participant
        // and the messages node has children. me!! holds because a null me gives a null path, so
        // read is never called.
        return listen(me?.let { "Chats" }, emptyList()) { chats ->
            chats.children.filter { it.child("participants").hasChild(me!!) && it.child("messages").hasChildren() }.map { chat ->
                val friendId = chat.child("participants").children.mapNotNull { it.key }.firstOrNull { it != me } ?: ""
                val messages = chat.child("messages").children.mapNotNull { it.getValue(ChatMessage::class.java) }
                // The last message by key is the newest. For example, messages at times 3 and 9
                // give lastMessageTime 9, so this chat sorts above one whose last message is at 5.
                val last = messages.last()
                ChatConversation(
                    conversationId = chat.key ?: "",
                    friendId = friendId,
                    friendUsername = chat.child("participants").child(friendId).getValue(String::class.java) ?: "",
                    lastMessage = last.message,
                    lastMessageTime = last.timestamp,
                    lastMessageFromMe = last.senderId == me,
                    unreadCount = messages.count { it.receiverId == me && !it.isRead }
                )
            }.sortedByDescending { it.lastMessageTime }
        }
    }

    /** Marks the friend's messages to the signed-in user as read. */
    suspend fun markAsRead(friendUserId: String) {
        val me = FriendsManager.getCurrentUserId() ?: return
        val messagesRef = database.child("Chats").child(FriendsManager.getConversationId(me, friendUserId)).child("messages")
        // A message with no read field counts as unread, since only an explicit true is skipped.
        val unread = messagesRef.get().await().children.filter {
            it.child("receiverId").getValue(String::class.java) == me && it.child("read").getValue(Boolean::class.java) != true
        }
        // Writes every "<key>/read" path in one update; when nothing is unread, no write is made.
        if (unread.isNotEmpty()) messagesRef.updateChildren(unread.associate { "${it.key}/read" to true }).await()
    }

    /** Deletes the whole conversation, for both friends. */
    suspend fun clearChatHistory(friendUserId: String) {
        val conversationId = chat(friendUserId) ?: return
        // This also removes participants and typing, not only the messages.
        database.child("Chats").child(conversationId).removeValue().await()
    }

    /** Emits [read] of the node at [path] on every change; with no path (signed out) emits [empty] and closes. */
    private fun <T> listen(path: String?, empty: T, read: (DataSnapshot) -> T): Flow<T> = callbackFlow {
        // When signed out, one value is sent and the flow completes, so collectors get the empty
        // list or false once and no listener is attached.
        if (path == null) {
            trySend(empty)
            close()
            return@callbackFlow
        }
        val ref = database.child(path)
        val listener = ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                trySend(read(snapshot))
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled listener ends the flow with the error's exception, which collectors
                // receive as a failure.
                close(error.toException())
            }
        })
        // Keeps the flow open until the collector cancels, then removes the listener from the
        // reference.
        awaitClose { ref.removeEventListener(listener) }
    }
}
