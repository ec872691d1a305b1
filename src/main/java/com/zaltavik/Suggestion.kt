/*
 * Holds one movie suggestion as stored in Firebase Realtime Database; every field has a default,
 * so Firebase can build it without arguments.
 */
package com.zaltavik

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class Suggestion(
    val id: String = "",
    val movieName: String = "",
    val review: String = "",
    val userId: String = "",
    val username: String = "",
    val userProfilePic: String = "",
    val upvotes: Map<String, Boolean> = emptyMap(),
    val upvoteCount: Int = 0,
    val timestamp: Long = System.currentTimeMillis()
)
