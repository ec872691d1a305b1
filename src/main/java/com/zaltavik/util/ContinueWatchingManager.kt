/*
 * Keeps a list of recently watched movies and series as one Gson JSON array in SharedPreferences,
 * and copies each change to the Firebase Realtime Database under ContinueWatching/<uid>/<id>_movie
 * or <id>_series when a user is signed in. Every write reads the whole list through getItems,
 * edits it in memory and writes it back with apply(), with entries told apart by the pair of id
 * and isMovie. syncFromFirebase goes the other way and replaces the stored list with what the
 * remote node holds. Errors are printed and swallowed, so callers get an empty list or no
 * exception.
 */
package com.zaltavik.util

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ContinueWatchingManager {

    private const val PREF_NAME = "continue_watching"
    private const val KEY_LIST = "items"

    /**
     * Both instances are fetched once, when the object is first used.
     */
    private val auth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance().reference

    /**
     * getItems already catches its own errors and sorts, so an empty or unreadable store gives an
     * empty list here.
     */
    fun getAllContinueWatching(context: Context): List<ContinueWatchingItem> {
        return try {
            getItems(context).sortedByDescending { it.timestamp }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun saveItem(context: Context, item: ContinueWatchingItem) {
        try {
            // The stored timestamp is the save time, not any value the caller set, so a re-saved
            // item moves to the front.
            val timestamped = item.copy(timestamp = System.currentTimeMillis())
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val gson = Gson()

            val current = getItems(context)
            // Prepending the new entry and dropping older ones with the same id and kind keeps one
            // entry per title, e.g. saving movie 5 into [series 5, movie 5] gives [movie 5, series
            // 5].
            val updated = listOf(timestamped) + current.filterNot {
                it.id == item.id && it.isMovie == item.isMovie
            }

            prefs.edit()
                .putString(KEY_LIST, gson.toJson(updated))
                .apply()

            // The local list is written even when nobody is signed in, and the remote copy only
            // when a uid exists.
            val userId = auth.currentUser?.uid ?: return
            // The kind suffix keeps a movie and a series that share an id, e.g. 5_movie and
            // 5_series, in separate nodes.
            val itemKey = "${item.id}_${if (item.isMovie) "movie" else "series"}"

            val itemData = mapOf<String, Any>(
                "id" to item.id,
                "title" to item.title,
                "posterPath" to item.posterPath,
                "isMovie" to item.isMovie,
                "timestamp" to System.currentTimeMillis()
            )

            // setValue replaces the whole node, so any other child under this key is dropped.
            database.child("ContinueWatching")
                .child(userId)
                .child(itemKey)
                .setValue(itemData)
                
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gives the same result as saveItem, built by removing matches from a mutable copy and
     * inserting at index 0.
     */
    fun addItem(context: Context, item: ContinueWatchingItem) {
        try {
            val timestamped = item.copy(timestamp = System.currentTimeMillis())
            val list = getItems(context).toMutableList()
            list.removeAll { it.id == item.id && it.isMovie == item.isMovie }
            list.add(0, timestamped)

            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val gson = Gson()
            val json = gson.toJson(list)
            prefs.edit()
                .putString(KEY_LIST, json)
                .apply()
                
            val userId = auth.currentUser?.uid ?: return
            val itemKey = "${item.id}_${if (item.isMovie) "movie" else "series"}"
            
            val itemData = mapOf<String, Any>(
                "id" to item.id,
                "title" to item.title,
                "posterPath" to item.posterPath,
                "isMovie" to item.isMovie,
                "timestamp" to System.currentTimeMillis()
            )
            
            database.child("ContinueWatching")
                .child(userId)
                .child(itemKey)
                .setValue(itemData)
                
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removing an item that is not stored still rewrites the unchanged list and still sends
     * removeValue for its key.
     */
    fun removeItem(context: Context, id: Int, isMovie: Boolean) {
        try {
            val list = getItems(context).toMutableList()
            list.removeAll { it.id == id && it.isMovie == isMovie }
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val json = Gson().toJson(list)
            prefs.edit()
                .putString(KEY_LIST, json)
                .apply()
                
            val userId = auth.currentUser?.uid ?: return
            val itemKey = "${id}_${if (isMovie) "movie" else "series"}"
            
            database.child("ContinueWatching")
                .child(userId)
                .child(itemKey)
                .removeValue()
                
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Once the key is removed, getItems returns an empty list; remotely the whole per-user node is
     * deleted, not single items.
     */
    fun clearAll(context: Context) {
        try {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            prefs.edit()
                .remove(KEY_LIST)
                .apply()
                
            val userId = auth.currentUser?.uid ?: return
            database.child("ContinueWatching")
                .child(userId)
                .removeValue()
                
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * onComplete is called on each outcome: no user, success, a parse error, a fetch failure, or
     * an exception thrown before the request.
     */
    fun syncFromFirebase(context: Context, onComplete: () -> Unit = {}) {
        try {
            val userId = auth.currentUser?.uid ?: run {
                onComplete()
                return
            }

            database.child("ContinueWatching")
                .child(userId)
                .get()
                .addOnSuccessListener { snapshot ->
                    try {
                        val items = mutableListOf<ContinueWatchingItem>()
                        
                        // A child missing id, title or posterPath is skipped; a missing isMovie
                        // counts as a movie and a missing timestamp as now.
                        snapshot.children.forEach { ds ->
                            try {
                                val id = ds.child("id").getValue(Int::class.java) ?: return@forEach
                                val title = ds.child("title").getValue(String::class.java) ?: return@forEach
                                val posterPath = ds.child("posterPath").getValue(String::class.java) ?: return@forEach
                                val isMovie = ds.child("isMovie").getValue(Boolean::class.java) ?: true
                                val timestamp = ds.child("timestamp").getValue(Long::class.java) ?: System.currentTimeMillis()
                                
                                // An empty title or poster path also drops the record.
                                if (title.isNotEmpty() && posterPath.isNotEmpty()) {
                                    items.add(ContinueWatchingItem(id, title, posterPath, isMovie, timestamp))
                                }
                            } catch (e: Exception) {
                                // A bad child only skips itself, and the rest are still read.
                                e.printStackTrace()
                            }
                        }

                        val sorted = items.sortedByDescending { it.timestamp }
                        
                        // The local list is overwritten, not merged, so an empty remote node
                        // stores an empty array.
                        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                        val json = Gson().toJson(sorted)
                        prefs.edit()
                            .putString(KEY_LIST, json)
                            .apply()
                            
                        onComplete()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onComplete()
                    }
                }
                .addOnFailureListener { 
                    it.printStackTrace()
                    onComplete() 
                }
                
        } catch (e: Exception) {
            e.printStackTrace()
            onComplete()
        }
    }

    /**
     * A missing key returns an empty list; the TypeToken keeps the element type so Gson builds
     * ContinueWatchingItem objects rather than maps.
     */
    fun getItems(context: Context): List<ContinueWatchingItem> {
        return try {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val json = prefs.getString(KEY_LIST, null) ?: return emptyList()
            val type = object : TypeToken<List<ContinueWatchingItem>>() {}.type
            // The elvis covers a null result from fromJson.
            val list: List<ContinueWatchingItem> = Gson().fromJson(json, type) ?: emptyList()
            list.sortedByDescending { it.timestamp }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
}
