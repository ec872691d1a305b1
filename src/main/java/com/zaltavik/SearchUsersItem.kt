/*
 * Adds one search-result row per user to a lazy list and wires that row's card to three actions:
 * send a friend request, resend one with forceResend, and open the user's page. Both request
 * actions mark the row busy through sendingRequestTo and read the signed-in user's username from
 * Firestore. They then call sendFriendRequest and, on success, rerun the search so the rows
 * reflect the change. The busy mark is cleared whatever the outcome.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.zaltavik.model.UserSearchResult
import com.zaltavik.util.AppTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

fun LazyListScope.SearchUsersItem(
    items: List<UserSearchResult>,
    coroutineScope: CoroutineScope,
    navController: NavController,
    theme: AppTheme,
    sendingRequestTo: MutableState<String?>,
    searchQuery: MutableState<String>,
    searchResults: MutableState<List<UserSearchResult>>,
    requestSentToUsername: MutableState<String?>,
    showRequestSentDialog: MutableState<Boolean>
) {
    items(items) { user ->
        val isSending = sendingRequestTo.value == user.uid

        // Remembered per user and coroutine scope, so the card gets the same lambda across
        // recompositions until either changes. It does nothing when no one is signed in.
        val sendRequest: () -> Unit = remember(user, coroutineScope) {
            {
                coroutineScope.launch {
                    val currentUserId = FirebaseAuth.getInstance().currentUser?.uid ?: return@launch
                    sendingRequestTo.value = user.uid

                    try {
                        val currentUserDoc = FirebaseFirestore.getInstance()
                            .collection("users").document(currentUserId).get().await()
                        // Falls back to "User" when the profile document has no username.
                        val currentUsername = currentUserDoc.getString("username") ?: "User"

                        val sent = sendFriendRequest(currentUserId, currentUsername, user.uid)
                        // Only the first send opens the confirmation dialog; the resend path skips
                        // it.
                        if (sent) {
                            requestSentToUsername.value = user.username
                            showRequestSentDialog.value = true
                            // '  @Alice ' becomes 'alice'. An empty query skips the refresh and
                            // keeps the old results.
                            val query = searchQuery.value.trim().replace("@", "").lowercase()
                            if (query.isNotEmpty()) {
                                searchResults.value = com.zaltavik.remote.service.FriendsService.searchUsers(query)
                            }
                        }
                    } finally {
                        // This also runs on an exception or cancellation. Only one uid is tracked,
                        // so starting another send moves the busy mark to that row.
                        sendingRequestTo.value = null
                    }
                }
            }
        }

        val confirmSendRequest: () -> Unit = remember(user, coroutineScope) {
            {
                coroutineScope.launch {
                    val currentUserId = FirebaseAuth.getInstance().currentUser?.uid ?: return@launch
                    sendingRequestTo.value = user.uid

                    try {
                        val currentUserDoc = FirebaseFirestore.getInstance()
                            .collection("users").document(currentUserId).get().await()
                        val currentUsername = currentUserDoc.getString("username") ?: "User"

                        // Same flow as sendRequest, but with forceResend = true and no dialog.
                        val sent = sendFriendRequest(currentUserId, currentUsername, user.uid, forceResend = true)
                        if (sent) {
                            val query = searchQuery.value.trim().replace("@", "").lowercase()
                            if (query.isNotEmpty()) {
                                searchResults.value = com.zaltavik.remote.service.FriendsService.searchUsers(query)
                            }
                        }
                    } finally {
                        sendingRequestTo.value = null
                    }
                }
            }
        }

        val viewProfile: () -> Unit = remember(user, navController) {
            {
                // Opens the clan_detail route keyed by this user's uid.
                navController.navigate("clan_detail/${user.uid}")
            }
        }

        CompactSearchResultCard(user, isSending, sendRequest, confirmSendRequest, viewProfile, theme)
    }
}
