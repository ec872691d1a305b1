package com.zaltavik

import android.content.Context
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

/** The viewer's plan and what the Sigma player ([PlayerContent]) streams from and blocks. */
object UserPreferences {
    /** Every viewer is on the free plan: nothing here upgrades one. */
    const val FREE = true

    /** The server templates for a title's kind from `ServerLinks`, or null when there are none. */
    suspend fun getEmbedSources(
        ctx: Context,
        type: TMDB.MediaType,
        mediaID: Int,
        seasonNumber: Int? = null,
        episodeID: Int? = null
    ): List<String>? {
        // TV titles read the `series` node; mediaID, season and episode do not change which
        // templates come back.
        val kind = if (type == TMDB.MediaType.MOVIE) "movie" else "series"
        val snapshot = FirebaseDatabase.getInstance().getReference("ServerLinks/$kind").get().await()
        // The order is fixed as vidlink, autoembed, vidsrc. A server without a string value is
        // dropped, and when none has one the result is null rather than an empty list.
        return listOf("vidlink", "autoembed", "vidsrc")
            .mapNotNull { snapshot.child(it).getValue(String::class.java) }
            .ifEmpty { null }
    }

    /** The ad hosts to block, each with its kind. */
    fun getAdDomains(ctx: Context): List<Pair<String, String>> = PlayerActivity.BLOCKED_AD_DOMAINS.map { it to "ad" }

    /** This player never switches provider on its own, so no switch has succeeded. */
    fun providerSwitchSuccess(ctx: Context): Boolean = false
}
