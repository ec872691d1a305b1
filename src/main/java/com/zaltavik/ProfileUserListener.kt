package com.zaltavik

import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Loads the user's profile fields from the database into [userProfile]
 * and clears the loading flag when done or cancelled.
 */
class ProfileUserListener(
    private val uid: String,
    private val currentUser: FirebaseUser,
    private val userProfile: MutableState<UserProfile>,
    private val isLoading: MutableState<Boolean>
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // Each change replaces the whole profile, and absent fields become empty text, zero or
        // "bronze" rather than null.
        userProfile.value = UserProfile(
            uid = uid,
            username = snapshot.child("username").getValue(String::class.java) ?: "",
            // Falls back to the signed-in account's e-mail when none is stored
            email = snapshot.child("email").getValue(String::class.java) ?: (currentUser.email ?: ""),
            totalActiveTime = snapshot.child("totalActiveTime").getValue(Long::class.java) ?: 0L,
            totalPoints = snapshot.child("totalPoints").getValue(Long::class.java) ?: 0L,
            currentMedal = snapshot.child("currentMedal").getValue(String::class.java) ?: "bronze",
            createdAt = snapshot.child("createdAt").getValue(Long::class.java) ?: 0L,
        )
        // The loading flag is cleared only after the new profile is assigned, so the UI never sees
        // loading end with stale data.
        isLoading.value = false
    }

    override fun onCancelled(error: DatabaseError) {
        // On cancel the last profile stays as it was; only the loading flag is cleared.
        isLoading.value = false
    }
}
