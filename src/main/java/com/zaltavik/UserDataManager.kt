package com.zaltavik

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

/** The signed-in user's state as the startup flow needs it. */
object UserDataManager {
    data class UserData(val is_profile_complete: Boolean, val is_logged_in: Boolean)

    /** Null when nobody is signed in; the profile is complete once `Users/<uid>/username` is set. */
    suspend fun getUserData(context: Context): UserData? {
        /**
         * When nobody is signed in this returns before any database read, so callers get null
         * rather than a UserData with is_logged_in false.
         */
        val user = FirebaseAuth.getInstance().currentUser ?: return null
        val username = FirebaseDatabase.getInstance().getReference("Users").child(user.uid).child("username")
            .get().await().getValue(String::class.java)
        /**
         * A missing, empty or whitespace-only username leaves the profile incomplete.
         */
        return UserData(is_profile_complete = !username.isNullOrBlank(), is_logged_in = true)
    }
}
