/*
 * Keeps a per-user set of favorite items in Firebase Realtime Database, stored as
 * Favorites/<uid>/<itemId>. The add and remove calls send the write and return without waiting for
 * it. The two read methods each do one read and pass the result to a callback. If no user is
 * signed in, writes do nothing and reads report false or an empty list. Both writes and reads key
 * entries by the item id turned into a string, so saving the same id again overwrites the earlier
 * entry.
 */
package com.zaltavik.util

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

object FavoriteManager {

    private val firebaseAuth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance().getReference("Favorites")

    fun saveFavorite(item: FavoriteItem) {
        val uid = firebaseAuth.currentUser?.uid ?: return
        // setValue replaces the whole node, so a second save of id 42 overwrites
        // Favorites/<uid>/42 with the new item's fields.
        database.child(uid).child(item.id.toString()).setValue(item)
    }

    fun removeFavorite(itemId: Int) {
        val uid = firebaseAuth.currentUser?.uid ?: return
        database.child(uid).child(itemId.toString()).removeValue()
    }

    /**
     * The callback runs once: at once when signed out, otherwise after the read finishes or fails.
     * A failed read also reports false, so callers can't tell an error from "not a favorite".
     */
    fun isFavorite(itemId: Int, callback: (Boolean) -> Unit) {
        val uid = firebaseAuth.currentUser?.uid
        if (uid == null) {
            callback(false)
            return
        }
        database.child(uid).child(itemId.toString())
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    callback(snapshot.exists())
                }
                override fun onCancelled(error: DatabaseError) {
                    android.util.Log.e("FavoriteManager", "isFavorite check failed", error.toException())
                    callback(false)
                }
            })
    }

    fun getFavorites(callback: (List<FavoriteItem>) -> Unit) {
        val uid = firebaseAuth.currentUser?.uid
        if (uid == null) {
            callback(emptyList())
            return
        }
        // Children that can't be parsed as FavoriteItem are skipped
        database.child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The callback gets a fresh list in the order the children come back, not sorted
                // by any field.
                val list = mutableListOf<FavoriteItem>()
                snapshot.children.forEach {
                    it.getValue(FavoriteItem::class.java)?.let { item -> list.add(item) }
                }
                callback(list)
            }
            override fun onCancelled(error: DatabaseError) {
                android.util.Log.e("FavoriteManager", "getFavorites failed", error.toException())
                // A failed read gives the same empty list as a user with no favorites.
                callback(emptyList())
            }
        })
    }
}
