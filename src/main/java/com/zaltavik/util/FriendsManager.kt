/*
 * Manages friendships on top of Firebase Realtime Database for the user signed in through
 * FirebaseAuth. It covers user search, friend requests (send, accept, decline, cancel), removing
 * friends, live streams of friends and incoming requests, loading a friend's profile, and copying
 * the current user's stats into friends' records. Data sits under Users,
 * Friends/{uid}/{friendUid}, FriendRequests/{id}, Favorites, ContinueWatching and Chats. A Friends
 * entry stores a copy of the other user's profile fields, so updateFriendDataForAllFriends has to
 * run after profile changes to keep those copies current. Suspend methods read once with
 * get().await(), while the flows wrap ValueEventListeners in callbackFlow.
 */
package com.zaltavik.util

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zaltavik.model.Friend
import com.zaltavik.model.FriendBadge
import com.zaltavik.model.FriendContentItem
import com.zaltavik.model.FriendProfile
import com.zaltavik.model.FriendRequest
import com.zaltavik.model.UserSearchResult
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Singleton object, so the auth instance and database root reference are shared by every caller in
 * the process.
 */
object FriendsManager {

    private const val TAG = "FriendsManager"
    private val auth = FirebaseAuth.getInstance()
    /**
     * Root reference of the default database; every path below is built from it with child() or
     * from slash-separated keys.
     */
    internal val database = FirebaseDatabase.getInstance().reference

    /**
     * Null when nobody is signed in; every method except getConversationId checks this first and
     * bails out on null.
     */
    internal fun getCurrentUserId(): String? = auth.currentUser?.uid

    // ========== SEARCH USERS WITH FRIENDSHIP STATUS ==========

    /**
     * Search for other users by username/email with their friendship status
     */
    suspend fun searchUsers(query: String): List<UserSearchResult> {
        // Any exception inside the block is logged and turned into an empty list, so callers
        // cannot tell a failed read from a search with no matches.
        return try {
            val currentUserId = getCurrentUserId() ?: return emptyList()
            // A query shorter than two characters returns empty before any network read, e.g. "a"
            // gives an empty list and "al" goes on to the three reads below.
            if (query.length < 2) return emptyList()

            // Get all users
            val usersSnapshot = database.child("Users").get().await()
            // Get existing friends
            val friendsSnapshot = database.child("Friends").child(currentUserId).get().await()
            // Get existing requests (sent and received)
            val requestsSnapshot = database.child("FriendRequests").get().await()

            val results = mutableListOf<UserSearchResult>()
            // Friend uids are the child keys of the current user's Friends node; a set makes the
            // per-user membership checks below cheap.
            val currentFriends = friendsSnapshot.children.mapNotNull { it.key }.toSet()

            // Build sets of sent/received pending requests
            val sentPending = mutableSetOf<String>()
            val receivedPending = mutableSetOf<String>()

            // Scans the whole FriendRequests node and keeps only pending entries; sent requests
            // are indexed by recipient uid and received requests by sender uid, so both sets hold
            // the other user's uid.
            requestsSnapshot.children.forEach { request ->
                val fromUserId = request.child("fromUserId").getValue(String::class.java) ?: ""
                val toUserId = request.child("toUserId").getValue(String::class.java) ?: ""
                val status = request.child("status").getValue(String::class.java) ?: ""

                // Accepted and declined requests are ignored here, so they leave the status at
                // "none" or "friend".
                if (status == "pending") {
                    if (fromUserId == currentUserId) sentPending.add(toUserId)
                    if (toUserId == currentUserId) receivedPending.add(fromUserId)
                }
            }

            // Every user is downloaded and filtered on the client; nothing is narrowed on the
            // server.
            for (userSnapshot in usersSnapshot.children) {
                val userId = userSnapshot.key ?: continue
                // Skips the current user.
                if (userId == currentUserId) continue

                val username = userSnapshot.child("username").getValue(String::class.java) ?: ""
                val email = userSnapshot.child("email").getValue(String::class.java) ?: ""

                // Case-insensitive substring match on username or email. Missing fields become "",
                // which never contains a query of two or more characters.
                if (username.contains(query, ignoreCase = true) || email.contains(query, ignoreCase = true)) {
                    // The first match wins: "friend" beats "sent", which beats "received". If
                    // pending requests exist in both directions, the result is "sent".
                    val friendshipStatus = when {
                        currentFriends.contains(userId) -> "friend"
                        sentPending.contains(userId) -> "sent"
                        receivedPending.contains(userId) -> "received"
                        else -> "none"
                    }

                    // Missing user fields fall back to isActive false, medal "bronze" and points
                    // 0; hasPendingRequest is true for both "sent" and "received".
                    results.add(UserSearchResult(
                        uid = userId,
                        username = username,
                        email = email,
                        isActive = userSnapshot.child("isActive").getValue(Boolean::class.java) ?: false,
                        currentMedal = userSnapshot.child("currentMedal").getValue(String::class.java) ?: "bronze",
                        totalPoints = userSnapshot.child("totalPoints").getValue(Long::class.java) ?: 0L,
                        isFriend = currentFriends.contains(userId),
                        hasPendingRequest = friendshipStatus == "sent" || friendshipStatus == "received",
                        requestStatus = friendshipStatus
                    ))
                }
            }

            // Sort alphabetically by username
            results.sortedBy { it.username.lowercase() }

        } catch (e: Exception) {
            // Only the exception message is logged, not the stack trace.
            Log.e(TAG, "Error searching users: ${e.message}")
            emptyList()
        }
    }

    // ========== SEND FRIEND REQUEST ==========
    suspend fun sendFriendRequest(toUserId: String, message: String = ""): Result<Boolean> {
        // The result is Result.success(true) on success; every refusal is a Result.failure whose
        // exception message names the reason.
        return try {
            val currentUserId = getCurrentUserId() ?: return Result.failure(Exception("Not logged in"))

            // Check if already friends
            val isFriendSnapshot = database.child("Friends").child(currentUserId).child(toUserId).get().await()
            // An existing Friends/{me}/{target} entry means the two users are already friends, so
            // no request is written.
            if (isFriendSnapshot.exists()) {
                return Result.failure(Exception("Already friends"))
            }

            // Check if already sent request
            val existingRequests = database.child("FriendRequests")
                .orderByChild("fromUserId").equalTo(currentUserId).get().await()
            // Only requests sent by the current user are fetched, through the fromUserId index
            // query. The loop refuses only when one of them is still pending to the same target.
            for (req in existingRequests.children) {
                val toUser = req.child("toUserId").getValue(String::class.java)
                val status = req.child("status").getValue(String::class.java)
                if (toUser == toUserId && status == "pending") {
                    return Result.failure(Exception("Request already sent"))
                }
            }

            // Get user data
            val fromUserSnapshot = database.child("Users").child(currentUserId).get().await()
            // If the target has no Users record, the request is still written, with empty
            // toUsername and toEmail.
            val toUserSnapshot = database.child("Users").child(toUserId).get().await()

            val fromUsername = fromUserSnapshot.child("username").getValue(String::class.java) ?: ""
            val fromEmail = fromUserSnapshot.child("email").getValue(String::class.java) ?: ""
            val toUsername = toUserSnapshot.child("username").getValue(String::class.java) ?: ""
            val toEmail = toUserSnapshot.child("email").getValue(String::class.java) ?: ""

            // push() generates a unique, time-ordered key on the client without writing anything.
            // The same key is stored in the "id" field below.
            val requestId = database.child("FriendRequests").push().key
                ?: return Result.failure(Exception("Failed to generate request ID"))

            // Both parties' names and emails are copied into the request, so the incoming-requests
            // flow can show the sender without reading Users.
            val requestData = mapOf(
                "id" to requestId,
                "fromUserId" to currentUserId,
                "fromUsername" to fromUsername,
                "fromEmail" to fromEmail,
                "toUserId" to toUserId,
                "toUsername" to toUsername,
                "toEmail" to toEmail,
                "status" to "pending",
                "timestamp" to System.currentTimeMillis(),
                "message" to message
            )

            // A single setValue writes the whole request node.
            database.child("FriendRequests").child(requestId).setValue(requestData).await()
            Log.d(TAG, "✅ Friend request sent to $toUsername")
            Result.success(true)

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error sending friend request: ${e.message}")
            Result.failure(e)
        }
    }

    // ========== ACCEPT FRIEND REQUEST ==========
    suspend fun acceptFriendRequest(requestId: String): Result<Boolean> {
        return try {
            val currentUserId = getCurrentUserId() ?: return Result.failure(Exception("Not logged in"))

            val requestSnapshot = database.child("FriendRequests").child(requestId).get().await()
            // A missing request node fails early with "Request not found".
            if (!requestSnapshot.exists()) return Result.failure(Exception("Request not found"))

            val fromUserId = requestSnapshot.child("fromUserId").getValue(String::class.java) ?: ""
            val toUserId = requestSnapshot.child("toUserId").getValue(String::class.java) ?: ""

            // Only the recipient may accept. After this check, toUserId equals currentUserId,
            // which the maps and paths below rely on.
            if (toUserId != currentUserId) return Result.failure(Exception("Not authorized"))

            // One timestamp is used for respondedAt and both friendsSince values, so all three
            // match.
            val now = System.currentTimeMillis()

            // Get both users' data for friend entries
            val fromUserSnapshot = database.child("Users").child(fromUserId).get().await()
            val toUserSnapshot = database.child("Users").child(toUserId).get().await()

            // Add to Friends for both users
            val fromFriendData = mapOf(
                "userId" to fromUserId,
                "username" to (fromUserSnapshot.child("username").getValue(String::class.java) ?: ""),
                "email" to (fromUserSnapshot.child("email").getValue(String::class.java) ?: ""),
                "isActive" to (fromUserSnapshot.child("isActive").getValue(Boolean::class.java) ?: false),
                "lastSeen" to (fromUserSnapshot.child("lastSeen").getValue(Long::class.java) ?: 0L),
                "currentMedal" to (fromUserSnapshot.child("currentMedal").getValue(String::class.java) ?: "bronze"),
                "totalActiveTime" to (fromUserSnapshot.child("totalActiveTime").getValue(Long::class.java) ?: 0L),
                "totalPoints" to (fromUserSnapshot.child("totalPoints").getValue(Long::class.java) ?: 0L),
                "friendsSince" to now
            )

            // This entry describes the current user and is stored under the sender's Friends list.
            // fromFriendData describes the sender and goes under the current user's list.
            val toFriendData = mapOf(
                "userId" to currentUserId,
                "username" to (toUserSnapshot.child("username").getValue(String::class.java) ?: ""),
                "email" to (toUserSnapshot.child("email").getValue(String::class.java) ?: ""),
                "isActive" to (toUserSnapshot.child("isActive").getValue(Boolean::class.java) ?: false),
                "lastSeen" to (toUserSnapshot.child("lastSeen").getValue(Long::class.java) ?: 0L),
                "currentMedal" to (toUserSnapshot.child("currentMedal").getValue(String::class.java) ?: "bronze"),
                "totalActiveTime" to (toUserSnapshot.child("totalActiveTime").getValue(Long::class.java) ?: 0L),
                "totalPoints" to (toUserSnapshot.child("totalPoints").getValue(Long::class.java) ?: 0L),
                "friendsSince" to now
            )

            // Use update to add both friends at once
            val updates = mapOf(
                "FriendRequests/$requestId/status" to "accepted",
                "FriendRequests/$requestId/respondedAt" to now,
                "Friends/$currentUserId/$fromUserId" to fromFriendData,
                "Friends/$fromUserId/$currentUserId" to toFriendData
            )

            // A multi-path updateChildren applies all four writes together: the request status,
            // respondedAt, and both Friends entries. Either both users become friends and the
            // request is marked accepted, or none of it is written.
            database.updateChildren(updates).await()

            Log.d(TAG, "✅ Friend request accepted")
            Result.success(true)

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error accepting friend request: ${e.message}")
            Result.failure(e)
        }
    }

    // ========== DECLINE FRIEND REQUEST ==========
    suspend fun declineFriendRequest(requestId: String): Result<Boolean> {
        return try {
            val currentUserId = getCurrentUserId() ?: return Result.failure(Exception("Not logged in"))

            val requestSnapshot = database.child("FriendRequests").child(requestId).get().await()
            // If the request does not exist, toUserId becomes "" and the call fails with "Not
            // authorized", not with a not-found message.
            val toUserId = requestSnapshot.child("toUserId").getValue(String::class.java) ?: ""

            // Only the recipient may decline.
            if (toUserId != currentUserId) return Result.failure(Exception("Not authorized"))

            // Status and respondedAt are two separate writes. If the second fails, the status
            // stays "declined" and the method still returns a failure. The request node is kept,
            // not deleted.
            database.child("FriendRequests").child(requestId).child("status").setValue("declined").await()
            database.child("FriendRequests").child(requestId).child("respondedAt")
                .setValue(System.currentTimeMillis()).await()

            Log.d(TAG, "✅ Friend request declined")
            Result.success(true)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error declining friend request: ${e.message}")
            Result.failure(e)
        }
    }

    // ========== CANCEL FRIEND REQUEST ==========
    suspend fun cancelFriendRequest(toUserId: String): Result<Boolean> {
        return try {
            val currentUserId = getCurrentUserId() ?: return Result.failure(Exception("Not logged in"))

            // Looks up the current user's outgoing requests by the fromUserId index.
            val requests = database.child("FriendRequests")
                .orderByChild("fromUserId").equalTo(currentUserId).get().await()

            // Stops at the first pending request to toUserId, deletes it and returns success. Any
            // other pending duplicates to the same user stay in place.
            for (req in requests.children) {
                val to = req.child("toUserId").getValue(String::class.java)
                val status = req.child("status").getValue(String::class.java)
                if (to == toUserId && status == "pending") {
                    // Cancelling removes the whole request node, while declining only changes its
                    // status.
                    database.child("FriendRequests").child(req.key ?: "").removeValue().await()
                    Log.d(TAG, "✅ Friend request cancelled")
                    return Result.success(true)
                }
            }
            // Reached when no pending request to toUserId exists.
            Result.failure(Exception("Request not found"))
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error cancelling friend request: ${e.message}")
            Result.failure(e)
        }
    }

    // ========== REMOVE FRIEND ==========
    suspend fun removeFriend(friendUserId: String): Result<Boolean> {
        return try {
            val currentUserId = getCurrentUserId() ?: return Result.failure(Exception("Not logged in"))

            // The two directions are deleted as two separate writes. If the second fails, only the
            // current user's side is gone and a failure is returned.
            database.child("Friends").child(currentUserId).child(friendUserId).removeValue().await()
            database.child("Friends").child(friendUserId).child(currentUserId).removeValue().await()

            // Also delete chat messages
            val conversationId = getConversationId(currentUserId, friendUserId)
            // The conversation id comes from getConversationId, so both users map to the same
            // Chats node, and the whole conversation is deleted.
            database.child("Chats").child(conversationId).removeValue().await()

            Log.d(TAG, "✅ Friend removed")
            Result.success(true)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error removing friend: ${e.message}")
            Result.failure(e)
        }
    }

    // ========== GET FRIENDS LIST ==========
    fun getFriendsFlow(): Flow<List<Friend>> = callbackFlow {
        // Without a signed-in user the flow closes at once with IllegalStateException, which
        // collectors receive as an error. The return skips attaching a listener.
        val currentUserId = getCurrentUserId() ?: run {
            close(IllegalStateException("Not logged in"))
            return@callbackFlow
        }

        val friendsRef = database.child("Friends").child(currentUserId)

        // The listener fires once with the current Friends/{uid} contents and again on every
        // change below it. Each call emits the full rebuilt list, not a diff.
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val friends = mutableListOf<Friend>()

                // The child key is used as the friend's userId; the stored "userId" field is not
                // read.
                for (child in snapshot.children) {
                    friends.add(Friend(
                        userId = child.key ?: "",
                        username = child.child("username").getValue(String::class.java) ?: "",
                        email = child.child("email").getValue(String::class.java) ?: "",
                        isActive = child.child("isActive").getValue(Boolean::class.java) ?: false,
                        lastSeen = child.child("lastSeen").getValue(Long::class.java) ?: 0,
                        currentMedal = child.child("currentMedal").getValue(String::class.java) ?: "bronze",
                        totalActiveTime = child.child("totalActiveTime").getValue(Long::class.java) ?: 0,
                        totalPoints = child.child("totalPoints").getValue(Long::class.java) ?: 0,
                        friendsSince = child.child("friendsSince").getValue(Long::class.java) ?: 0
                    ))
                }
                // trySend does not suspend and its result is ignored, so an emission is dropped if
                // the channel cannot take it.
                trySend(friends)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e(TAG, "getFriendsFlow error: ${error.message}")
                // A cancelled listener, such as one denied by database rules, ends the flow with
                // the database exception.
                close(error.toException())
            }
        }

        // awaitClose keeps the producer alive until the collector cancels, then detaches the
        // listener so no callbacks outlive the flow.
        friendsRef.addValueEventListener(listener)
        awaitClose { friendsRef.removeEventListener(listener) }
    }

    // ========== GET FRIEND REQUESTS ==========
    fun getFriendRequestsFlow(): Flow<List<FriendRequest>> = callbackFlow {
        val currentUserId = getCurrentUserId() ?: run {
            close(IllegalStateException("Not logged in"))
            return@callbackFlow
        }

        // The listener sits on the entire FriendRequests node, so a change to any user's request
        // triggers a full re-filter here.
        val requestsRef = database.child("FriendRequests")

        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val requests = mutableListOf<FriendRequest>()

                for (child in snapshot.children) {
                    val toUserId = child.child("toUserId").getValue(String::class.java) ?: ""
                    val status = child.child("status").getValue(String::class.java) ?: ""

                    // Keeps only pending requests addressed to the current user; sent, accepted
                    // and declined entries are skipped.
                    if (toUserId == currentUserId && status == "pending") {
                        requests.add(FriendRequest(
                            id = child.key ?: "",
                            fromUserId = child.child("fromUserId").getValue(String::class.java) ?: "",
                            fromUsername = child.child("fromUsername").getValue(String::class.java) ?: "",
                            fromEmail = child.child("fromEmail").getValue(String::class.java) ?: "",
                            toUserId = toUserId,
                            toUsername = child.child("toUsername").getValue(String::class.java) ?: "",
                            toEmail = child.child("toEmail").getValue(String::class.java) ?: "",
                            status = status,
                            timestamp = child.child("timestamp").getValue(Long::class.java) ?: 0,
                            message = child.child("message").getValue(String::class.java) ?: ""
                        ))
                    }
                }
                // Sorted newest first by timestamp; entries without a timestamp read as 0 and end
                // up last.
                trySend(requests.sortedByDescending { it.timestamp })
            }

            override fun onCancelled(error: DatabaseError) {
                // Unlike getFriendsFlow, this error path closes the flow without logging.
                close(error.toException())
            }
        }

        requestsRef.addValueEventListener(listener)
        awaitClose { requestsRef.removeEventListener(listener) }
    }

    // ========== GET PENDING REQUESTS COUNT ==========
    fun getPendingRequestsCountFlow(): Flow<Int> = callbackFlow {
        val currentUserId = getCurrentUserId() ?: run {
            close(IllegalStateException("Not logged in"))
            return@callbackFlow
        }

        // Uses the same whole-node listener and filter as getFriendRequestsFlow but emits only the
        // count. For the same snapshot it equals that flow's list size.
        val requestsRef = database.child("FriendRequests")

        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var count = 0
                snapshot.children.forEach { child ->
                    val toUserId = child.child("toUserId").getValue(String::class.java) ?: ""
                    val status = child.child("status").getValue(String::class.java) ?: ""
                    // Counts an entry only when both conditions hold, e.g. three pending requests
                    // to me plus one accepted one give 2 if one of the pending is addressed to
                    // someone else… more precisely, only the pending requests addressed to me are
                    // counted, so the accepted one and the one to someone else add nothing.
                    if (toUserId == currentUserId && status == "pending") count++
                }
                // The count is emitted on every change, including 0 once the last request is
                // answered.
                trySend(count)
            }

            override fun onCancelled(error: DatabaseError) {
                close(error.toException())
            }
        }

        requestsRef.addValueEventListener(listener)
        awaitClose { requestsRef.removeEventListener(listener) }
    }

    // ========== GET FRIEND PROFILE (with badges, favorites, continue watching) ==========
    suspend fun getFriendProfile(friendUserId: String): Result<FriendProfile> {
        return try {
            val currentUserId = getCurrentUserId() ?: return Result.failure(Exception("Not logged in"))

            // Check if friends
            val isFriendSnapshot = database.child("Friends").child(currentUserId).child(friendUserId).get().await()
            // Only the current user's Friends entry is checked; the profile is refused when it is
            // absent.
            if (!isFriendSnapshot.exists()) {
                return Result.failure(Exception("Not friends - cannot view profile"))
            }

            // Get user data
            val userSnapshot = database.child("Users").child(friendUserId).get().await()

            // Get friendsSince date
            val friendsSince = isFriendSnapshot.child("friendsSince").getValue(Long::class.java) ?: 0

            // ===== GET BADGES =====
            val badgesSnapshot = database.child("Users").child(friendUserId).child("badges").get().await()
            // Badges keep the order of the database children. A missing color falls back to a
            // fixed default string, and other missing fields fall back to "".
            val badges = mutableListOf<FriendBadge>()
            badgesSnapshot.children.forEach { badgeChild ->
                badges.add(FriendBadge(
                    id = badgeChild.key ?: "",
                    name = badgeChild.child("name").getValue(String::class.java) ?: "",
                    color = badgeChild.child("color").getValue(String::class.java) ?: "#E040FB",
                    icon = badgeChild.child("icon").getValue(String::class.java) ?: ""
                ))
            }

            // ===== GET FAVORITES =====
            val favoritesSnapshot = database.child("Favorites").child(friendUserId).get().await()
            val favorites = mutableListOf<FriendContentItem>()
            // The media-type flag is read from the child "movie" here, whereas continue-watching
            // entries use "isMovie". Missing values default to true in both cases, and a missing
            // id gives 0.
            favoritesSnapshot.children.forEach { favChild ->
                favorites.add(FriendContentItem(
                    id = favChild.child("id").getValue(Int::class.java) ?: 0,
                    title = favChild.child("title").getValue(String::class.java) ?: "",
                    posterPath = favChild.child("posterPath").getValue(String::class.java) ?: "",
                    isMovie = favChild.child("movie").getValue(Boolean::class.java) ?: true,
                    timestamp = favChild.child("timestamp").getValue(Long::class.java) ?: 0
                ))
            }

            // ===== GET CONTINUE WATCHING =====
            val cwSnapshot = database.child("ContinueWatching").child(friendUserId).get().await()
            val continueWatching = mutableListOf<FriendContentItem>()
            // Built the same way as favorites. Both lists are sorted newest first when the profile
            // is assembled.
            cwSnapshot.children.forEach { cwChild ->
                continueWatching.add(FriendContentItem(
                    id = cwChild.child("id").getValue(Int::class.java) ?: 0,
                    title = cwChild.child("title").getValue(String::class.java) ?: "",
                    posterPath = cwChild.child("posterPath").getValue(String::class.java) ?: "",
                    isMovie = cwChild.child("isMovie").getValue(Boolean::class.java) ?: true,
                    timestamp = cwChild.child("timestamp").getValue(Long::class.java) ?: 0
                ))
            }

            // Build profile
            val profile = FriendProfile(
                userId = friendUserId,
                username = userSnapshot.child("username").getValue(String::class.java) ?: "",
                email = userSnapshot.child("email").getValue(String::class.java) ?: "",
                isActive = userSnapshot.child("isActive").getValue(Boolean::class.java) ?: false,
                lastSeen = userSnapshot.child("lastSeen").getValue(Long::class.java) ?: 0,
                currentMedal = userSnapshot.child("currentMedal").getValue(String::class.java) ?: "bronze",
                totalActiveTime = userSnapshot.child("totalActiveTime").getValue(Long::class.java) ?: 0,
                totalPoints = userSnapshot.child("totalPoints").getValue(Long::class.java) ?: 0,
                friendsSince = friendsSince,
                badges = badges,
                favorites = favorites.sortedByDescending { it.timestamp },
                continueWatching = continueWatching.sortedByDescending { it.timestamp }
            )

            // friendsSince comes from the current user's Friends entry, not from the friend's
            // Users record.
            Result.success(profile)
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error getting friend profile: ${e.message}")
            Result.failure(e)
        }
    }

    // ========== UPDATE FRIEND DATA FOR REAL-TIME SYNC ==========
    /**
     * Call this when the current user's profile updates to refresh their data
     * in all their friends' records.
     */
    suspend fun updateFriendDataForAllFriends() {
        // Returns silently when nobody is signed in; this check sits outside the try and nothing
        // is logged.
        val currentUserId = getCurrentUserId() ?: return
        try {
            val userSnapshot = database.child("Users").child(currentUserId).get().await()
            // Only the five changing stats are copied. updateChildren merges them, so username,
            // email, userId and friendsSince in each friend's copy stay as they were.
            val updateData = mapOf(
                "isActive" to (userSnapshot.child("isActive").getValue(Boolean::class.java) ?: false),
                "lastSeen" to (userSnapshot.child("lastSeen").getValue(Long::class.java) ?: 0L),
                "currentMedal" to (userSnapshot.child("currentMedal").getValue(String::class.java) ?: "bronze"),
                "totalActiveTime" to (userSnapshot.child("totalActiveTime").getValue(Long::class.java) ?: 0L),
                "totalPoints" to (userSnapshot.child("totalPoints").getValue(Long::class.java) ?: 0L)
            )

            val friendsSnapshot = database.child("Friends").child(currentUserId).get().await()
            // Updates run one friend at a time. An exception stops the loop, leaving earlier
            // friends updated and later ones stale, and it is only logged, never thrown to the
            // caller.
            for (friendChild in friendsSnapshot.children) {
                val friendId = friendChild.key ?: continue
                // Writes into the friend's own list under the current user's uid, which is the
                // copy getFriendsFlow shows to that friend.
                database.child("Friends").child(friendId).child(currentUserId).updateChildren(updateData).await()
            }
            Log.d(TAG, "✅ Updated friend data for all friends")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error updating friend data: ${e.message}")
        }
    }

    // ===== HELPER =====
    fun getConversationId(userId: String, friendUserId: String): String {
        // Puts the lexicographically smaller uid first, so both users get the same id. For
        // example, ("b7","a3") and ("a3","b7") both give "a3_b7", and equal ids give "x_x".
        return if (userId < friendUserId) "${userId}_${friendUserId}" else "${friendUserId}_${userId}"
    }
}
