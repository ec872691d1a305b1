package com.zaltavik

import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.database.PropertyName

/**
 * Data class for a reel.
 *
 * @property videoUrl Full URL
 * @property isMovie True if this reel references a movie/TV show from the app
 * @property relatedContentId Id of the linked movie/TV show (when isMovie == true)
 * @property relatedContentTitle Title of the linked movie/TV show for display
 */
@IgnoreExtraProperties
data class Reel(
    val id: String = "",
    val videoUrl: String = "",
    val thumbnailUrl: String = "",
    val userId: String = "",
    val username: String = "",
    val userProfilePic: String = "",
    val description: String = "",
    val musicName: String = "",
    val likes: Map<String, Boolean> = emptyMap(),
    val likeCount: Int = 0,
    val commentCount: Int = 0,
    val timestamp: Long = System.currentTimeMillis(),
    @get:PropertyName("isMovie") val isMovie: Boolean = false,
    val relatedContentId: String = "",
    val relatedContentTitle: String = ""
)
