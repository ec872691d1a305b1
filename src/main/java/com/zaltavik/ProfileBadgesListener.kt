/*
 * Turns each change at a database location into a new list of UserBadge values in shared Compose
 * state, one per child record, so UI reading that state sees the latest badges.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.zaltavik.util.UserBadge

/**
 * Reads the user's badges from the database into [userBadges].
 */
class ProfileBadgesListener(
    private val userBadges: MutableState<List<UserBadge>>
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // The list is replaced wholesale. A child missing a field still yields a badge, with empty
        // text, a fixed color, or 0 for assignedAt.
        userBadges.value = snapshot.children.mapNotNull { s ->
            UserBadge(
                id = s.key ?: "",
                name = s.child("name").getValue(String::class.java) ?: "",
                color = s.child("color").getValue(String::class.java) ?: "#E040FB",
                icon = s.child("icon").getValue(String::class.java) ?: "",
                assignedAt = s.child("assignedAt").getValue(Long::class.java) ?: 0L
            )
        }
    }

    /**
     * A cancelled read leaves the last list in place.
     */
    override fun onCancelled(error: DatabaseError) {}
}
