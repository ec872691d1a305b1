/*
 * Counts the signed-in user's incoming pending friend requests and re-sends the count whenever the
 * FriendRequests node changes. It uses the same matching rule as the request list stream: toUserId
 * equals the current user and status is "pending". The listener is removed when the collector
 * cancels.
 */
package com.zaltavik.util

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<Int>.pendingRequestsCountFlow() {
    val currentUserId = FriendsManager.getCurrentUserId()
    // With no user it sends 0 and closes, without listening.
    if (currentUserId == null) {
        trySend(0)
        close()
        return
    }

    val listener = FriendsManager.database.child("FriendRequests")
        .addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var count = 0
                for (child in snapshot.children) {
                    val toUserId = child.child("toUserId").getValue(String::class.java) ?: ""
                    val status = child.child("status").getValue(String::class.java) ?: ""

                    // Missing fields read as "", so incomplete entries are never counted.
                    if (toUserId == currentUserId && status == "pending") {
                        count++
                    }
                }
                // The whole node is rescanned on each change. For example, two matching requests
                // out of five sends 2.
                trySend(count)
            }

            // Only logs; the last count sent stays the latest value.
            override fun onCancelled(error: DatabaseError) {
                Log.e("FriendsManager", "Error getting pending count: ${error.message}")
            }
        })

    // Detaches from the same FriendRequests reference the listener was added to.
    awaitClose {
        FriendsManager.database.child("FriendRequests").removeEventListener(listener)
    }
}
