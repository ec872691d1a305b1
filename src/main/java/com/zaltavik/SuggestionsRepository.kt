/*
 * Reads and writes movie suggestions under the "suggestions" node of Firebase Realtime Database.
 * getSuggestions wraps a value listener in a Flow that emits the whole list again on each change,
 * sorted newest first. createSuggestion stores a record under a freshly pushed key. toggleUpvote
 * reads one record, decides from the user's entry in its upvotes map whether to add or remove a
 * vote, then writes only that entry plus a server-side count step. All three methods share the
 * same database reference and auth instance.
 */
package com.zaltavik

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class SuggestionsRepository {

    private val database = FirebaseDatabase.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val suggestionsRef = database.getReference("suggestions")

    /**
     * Get all suggestions from a Firebase listener, newest first.
     */
    fun getSuggestions(): Flow<List<Suggestion>> = callbackFlow {
        // Firebase calls this once with the current data and again after every change under the
        // node, so each call rebuilds the list from scratch.
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val suggestions = mutableListOf<Suggestion>()

                snapshot.children.forEach { child ->
                    val parsed = child.getValue(Suggestion::class.java)

                    Log.d("SuggestionsRepo", "Suggestion loaded: ${parsed?.id}, Upvotes: ${parsed?.upvoteCount}")

                    // Children whose getValue returns null are skipped instead of ending the flow.
                    parsed?.let { suggestions.add(it) }
                }

                // Sort by timestamp descending
                val sorted = suggestions.sortedByDescending { it.timestamp }

                Log.d("SuggestionsRepo", "Total suggestions: ${sorted.size}")
                // trySend never suspends; if the channel cannot take the list, this emission is
                // dropped and its failure result is ignored.
                trySend(sorted)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("SuggestionsRepo", "Error loading suggestions", error.toException())
                // Closing with the exception ends the flow, so collectors receive the error.
                close(error.toException())
            }
        }

        suggestionsRef.addValueEventListener(listener)
        // Keeps the producer alive until collection is cancelled, then detaches the listener so it
        // stops firing.
        awaitClose { suggestionsRef.removeEventListener(listener) }
    }

    /**
     * Create a new suggestion under a generated key.
     */
    suspend fun createSuggestion(suggestion: Suggestion): Boolean {
        return try {
            // push() creates a unique key locally without a network round trip; the key is also
            // copied into id so each record carries its own key.
            val key = suggestionsRef.push().key ?: return false
            val suggestionWithId = suggestion.copy(id = key)

            Log.d("SuggestionsRepo", "Creating suggestion: $key")
            Log.d("SuggestionsRepo", "Movie: ${suggestion.movieName}")
            // Suspends until the server accepts the write; a rejected write throws and is turned
            // into false below.
            suggestionsRef.child(key).setValue(suggestionWithId).await()

            Log.d("SuggestionsRepo", "✅ Suggestion created successfully")
            true
        } catch (e: Exception) {
            Log.e("SuggestionsRepo", "❌ Failed to create suggestion", e)
            false
        }
    }

    /**
     * Toggle the current user's upvote and store the new upvote count.
     */
    suspend fun toggleUpvote(suggestionId: String): Boolean {
        // Without a signed-in user there is no uid to record, so this returns before touching the
        // database.
        val user = auth.currentUser ?: run {
            Log.e("SuggestionsRepo", "No user logged in")
            return false
        }
        val userId = user.uid

        return try {
            Log.d("SuggestionsRepo", ">>> START: Toggling upvote for: $suggestionId by user: $userId")

            val suggestionRef = suggestionsRef.child(suggestionId)
            val currentData = suggestionRef.get().await()

            // A missing node returns false, so a toggle never creates a bare record.
            if (!currentData.exists()) {
                Log.e("SuggestionsRepo", "Suggestion not found: $suggestionId")
                return false
            }

            val suggestion = currentData.getValue(Suggestion::class.java) ?: run {
                Log.e("SuggestionsRepo", "Failed to parse suggestion data")
                return false
            }

            val updatedUpvotes = suggestion.upvotes.toMutableMap()

            // Presence of the key counts as a vote whatever its value; on removal the write below
            // sends null for this user's path, which Firebase treats as a delete.
            if (updatedUpvotes.containsKey(userId)) {
                updatedUpvotes.remove(userId)
                Log.d("SuggestionsRepo", ">>> REMOVE UPVOTE: $userId")
            } else {
                updatedUpvotes[userId] = true
                Log.d("SuggestionsRepo", ">>> ADD UPVOTE: $userId")
            }

            // The count as this read sees it, for the log; e.g. two existing votes plus this user's
            // new one gives 3.
            val newCount = updatedUpvotes.size
            // One write of this user's own vote and a server-side step of the count, so another
            // user's toggle made at the same time is kept, and the count stays in step with the map.
            suggestionRef.updateChildren(mapOf(
                "upvotes/$userId" to updatedUpvotes[userId],
                "upvoteCount" to ServerValue.increment(if (userId in updatedUpvotes) 1L else -1L)
            )).await()

            Log.d("SuggestionsRepo", ">>> SUCCESS: Upvote toggled! New count: $newCount")
            true
        } catch (e: Exception) {
            Log.e("SuggestionsRepo", ">>> ERROR: Failed to toggle upvote", e)
            false
        }
    }
}
