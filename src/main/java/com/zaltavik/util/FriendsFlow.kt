/*
 * Streams the signed-in user's friends as Friend lists, with online friends first. A realtime
 * listener on Friends/<userId> supplies the friend ids, whose keys are the ids themselves. Each
 * change then triggers a one-time read of the entire Users node. Profile fields come from Users
 * when present, otherwise from the friend entry. awaitClose holds the producer open and detaches
 * only the outer listener on cancellation.
 */
package com.zaltavik.util

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.zaltavik.model.Friend
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<List<Friend>>.friendsFlow() {
    val currentUserId = FriendsManager.getCurrentUserId()
    // Without a user id, a single empty list is sent and the producer closes, so no listener is
    // attached.
    if (currentUserId == null) {
        trySend(emptyList())
        close()
        return
    }

    // Each child key under this user's Friends entry is treated as a friend's user id; children
    // with a null key are skipped.
    val listener = FriendsManager.database.child("Friends").child(currentUserId)
        .addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val friendIds = mutableListOf<String>()
                for (child in snapshot.children) {
                    child.key?.let { friendIds.add(it) }
                }

                // An empty friend set sends an empty list and skips the Users read entirely.
                if (friendIds.isEmpty()) {
                    trySend(emptyList())
                    return
                }

                // A fresh single-value read of all users runs on every change to the friends node.
                // Its callback emits the result asynchronously, after onDataChange has returned.
                FriendsManager.database.child("Users")
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(usersSnapshot: DataSnapshot) {
                            val friends = mutableListOf<Friend>()

                            for (friendId in friendIds) {
                                // This uses the outer Friends snapshot captured by the closure, so
                                // friendsSince and the fallback names come from the state that
                                // triggered this read.
                                val friendData = snapshot.child(friendId)
                                val userData = usersSnapshot.child(friendId)

                                val friendsSinceTimestamp = friendData
                                    .child("friendsSince")
                                    .getValue(Long::class.java) ?: 0L

                                // The fallback chain runs from the Users node, to the copy stored
                                // in the friend entry, to an empty string; email resolves the same
                                // way below.
                                val usernameFromUsersNode = userData.child("username").getValue(String::class.java)
                                    ?: friendData.child("username").getValue(String::class.java) ?: ""

                                val emailFromUsersNode = userData.child("email").getValue(String::class.java)
                                    ?: friendData.child("email").getValue(String::class.java) ?: ""

                                // Missing profile fields take defaults: inactive, 0 for the
                                // timestamps and counters, and "bronze" for the medal.
                                val isActive = userData.child("isActive").getValue(Boolean::class.java) ?: false
                                val lastSeen = userData.child("lastSeen").getValue(Long::class.java) ?: 0L
                                val currentMedal = userData.child("currentMedal").getValue(String::class.java) ?: "bronze"
                                val totalActiveTime = userData.child("totalActiveTime").getValue(Long::class.java) ?: 0L
                                val totalPoints = userData.child("totalPoints").getValue(Long::class.java) ?: 0L

                                friends.add(
                                    Friend(
                                        userId = friendId,
                                        username = usernameFromUsersNode,
                                        email = emailFromUsersNode,
                                        isActive = isActive,
                                        lastSeen = lastSeen,
                                        currentMedal = currentMedal,
                                        totalActiveTime = totalActiveTime,
                                        totalPoints = totalPoints,
                                        friendsSince = friendsSinceTimestamp
                                    )
                                )
                            }
                            // Descending on a Boolean puts active friends before inactive ones.
                            // The sort is stable, so friendIds order is kept within each group.
                            trySend(friends.sortedByDescending { it.isActive })
                        }

                        // A failed users read only logs, so no list is emitted for this change.
                        override fun onCancelled(error: DatabaseError) {
                            Log.e("FriendsManager", "Error loading users data: ${error.message}")
                        }
                    })
            }

            // Only logs; the channel stays open and receives nothing.
            override fun onCancelled(error: DatabaseError) {
                Log.e("FriendsManager", "Error loading friends: ${error.message}")
            }
        })

    // Only the outer Friends listener needs removing, because the Users read was single-value.
    awaitClose {
        FriendsManager.database.child("Friends").child(currentUserId)
            .removeEventListener(listener)
    }
}
