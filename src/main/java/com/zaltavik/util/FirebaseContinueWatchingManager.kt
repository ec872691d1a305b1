/*
 * Tracks continue-watching entries in Firebase Realtime Database at
 * ContinueWatching/<uid>/<id>_<movie|series>. Because the key joins the id with the kind, a movie
 * and a series with the same id are kept as separate entries. saveItem is given the uid, while the
 * other methods use the signed-in user and do nothing when there is none. Writes are sent without
 * waiting for them. getAllFromFirebase suspends for one read, drops entries that lack display
 * data, and returns the rest newest first.
 */
package com.zaltavik.util

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

object FirebaseContinueWatchingManager {

    private val auth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance().reference

    fun saveItem(uid: String, item: ContinueWatchingItem) {
        // For id 42 and isMovie true the key is "42_movie"; the same key is built in
        // saveToFirebase and deleteFromFirebase so they reach this entry.
        val key = "${item.id}_${if (item.isMovie) "movie" else "series"}"
        val map = mapOf(
            "id" to item.id,
            "title" to item.title,
            "posterPath" to item.posterPath,
            "isMovie" to item.isMovie,
            "timestamp" to System.currentTimeMillis()
        )
        // setValue replaces the whole node, dropping any fields not in this map.
        database.child("ContinueWatching").child(uid).child(key).setValue(map)
    }

    /**
     * This updates only id, kind and time under the same key saveItem uses, keeping any title and
     * poster stored there.
     */
    fun saveToFirebase(movieId: Int, isMovie: Boolean) {
        val uid = auth.currentUser?.uid ?: return
        val key = "${movieId}_${if (isMovie) "movie" else "series"}"

        val map = mapOf(
            "id" to movieId,
            "isMovie" to isMovie,
            // Stored in milliseconds
            "timestamp" to System.currentTimeMillis()
        )

        // updateChildren merges, so an entry written only by saveToFirebase has no title or
        // poster. getAllFromFirebase skips such an entry until saveItem fills those fields in.
        database.child("ContinueWatching")
            .child(uid)
            .child(key)
            .updateChildren(map)
    }

    fun deleteFromFirebase(movieId: Int, isMovie: Boolean) {
        val uid = auth.currentUser?.uid ?: return
        val key = "${movieId}_${if (isMovie) "movie" else "series"}"

        database.child("ContinueWatching")
            .child(uid)
            .child(key)
            .removeValue()
    }

    /**
     * Clears every Continue Watching entry for the current user.
     */
    fun clearAllForUser() {
        val uid = auth.currentUser?.uid ?: return
        database.child("ContinueWatching").child(uid).removeValue()
    }

    // Fetch all Continue Watching entries from Firebase, newest first
    suspend fun getAllFromFirebase(): List<ContinueWatchingItem> {
        // When signed out, this returns an empty list without any database read.
        val uid = auth.currentUser?.uid ?: return emptyList()
        return try {
            // await suspends until the one-time read completes. A failed read throws, and the
            // catch below handles it.
            val snapshot = database.child("ContinueWatching").child(uid).get().await()
            val resultList = mutableListOf<ContinueWatchingItem>()

            for (child in snapshot.children) {
                // Read each field separately
                val id = child.child("id").getValue(Int::class.java) ?: continue
                val title = child.child("title").getValue(String::class.java) ?: ""
                val posterPath = child.child("posterPath").getValue(String::class.java) ?: ""
                val isMovie = child.child("isMovie").getValue(Boolean::class.java) ?: true
                // If isMovie is missing it defaults to true. If timestamp is missing it becomes
                // the current time, which puts that entry first after sorting.
                val timestamp = child.child("timestamp").getValue(Long::class.java) ?: System.currentTimeMillis()

                // Skip items without enough metadata to display
                if (title.isEmpty() || posterPath.isEmpty()) continue

                resultList.add(
                    ContinueWatchingItem(
                        id = id,
                        title = title,
                        posterPath = posterPath,
                        isMovie = isMovie,
                        timestamp = timestamp
                    )
                )
            }

            // A larger timestamp in milliseconds sorts earlier, so 2000 comes before 1000.
            resultList.sortedByDescending { it.timestamp }
        } catch (e: Exception) {
            // Any exception, whether from the read or from converting a value, gives an empty
            // list, the same result as having no entries.
            e.printStackTrace()
            emptyList()
        }
    }
}
