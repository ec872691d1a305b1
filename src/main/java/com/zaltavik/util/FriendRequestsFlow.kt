/*
 * Emits the signed-in user's incoming pending friend requests, newest first, from inside a
 * producer coroutine that awaitClose keeps open. A realtime listener on the whole FriendRequests
 * node rebuilds the full filtered list on every change and sends it. When the collector cancels,
 * awaitClose detaches that listener. It relies on FriendsManager for both the user id and the
 * database reference.
 */
package com.zaltavik.util

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.zaltavik.model.FriendRequest
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<List<FriendRequest>>.friendRequestsFlow() {
    val currentUserId = FriendsManager.getCurrentUserId()
    // With no user there is nothing to match, so it sends a single empty list and closes without
    // attaching any listener.
    if (currentUserId == null) {
        trySend(emptyList())
        close()
        return
    }

    val listener = FriendsManager.database.child("FriendRequests")
        .addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val requests = mutableListOf<FriendRequest>()

                for (child in snapshot.children) {
                    val toUserId = child.child("toUserId").getValue(String::class.java) ?: ""
                    val status = child.child("status").getValue(String::class.java) ?: ""

                    // Filtering happens on the client over every request in the node. A missing
                    // status becomes "" and so can never equal "pending".
                    if (toUserId == currentUserId && status == "pending") {
                        requests.add(
                            FriendRequest(
                                id = child.key ?: "",
                                fromUserId = child.child("fromUserId").getValue(String::class.java) ?: "",
                                fromUsername = child.child("fromUsername").getValue(String::class.java) ?: "",
                                fromEmail = child.child("fromEmail").getValue(String::class.java) ?: "",
                                toUserId = toUserId,
                                toUsername = child.child("toUsername").getValue(String::class.java) ?: "",
                                toEmail = child.child("toEmail").getValue(String::class.java) ?: "",
                                status = status,
                                timestamp = child.child("timestamp").getValue(Long::class.java) ?: 0L,
                                message = child.child("message").getValue(String::class.java) ?: ""
                            )
                        )
                    }
                }

                // trySend does not suspend, which suits a listener callback. Requests with no
                // timestamp default to 0 and sort last.
                trySend(requests.sortedByDescending { it.timestamp })
            }

            // Only logs the error; nothing is sent and the channel is not closed.
            override fun onCancelled(error: DatabaseError) {
                Log.e("FriendsManager", "Error loading friend requests: ${error.message}")
            }
        })

    // The listener is removed from the same FriendRequests reference it was added to, so no
    // callbacks run after the flow is cancelled.
    awaitClose {
        FriendsManager.database.child("FriendRequests")
            .removeEventListener(listener)
    }
}
