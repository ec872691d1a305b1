/*
 * A comment on a reel, linked by reelId. Every field has a default, so the database mapper can
 * build it without arguments.
 */
package com.zaltavik

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class ReelComment(
    val id: String = "",
    val reelId: String = "",
    val userId: String = "",
    val username: String = "",
    val userProfilePic: String = "",
    val comment: String = "",
    val timestamp: Long = System.currentTimeMillis()
)
