package com.zaltavik

import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.FirebaseDatabase

/** Builds the Sigma player's stream URL from the first server template (blocking: call off the main thread). */
object MastarVersion {
    /**
     * Reads ServerLinks/<kind>/vidlink once. Tasks.await blocks until the read ends and throws if
     * it fails. The result is null when the node is absent.
     */
    private fun template(kind: String): String? =
        Tasks.await(FirebaseDatabase.getInstance().getReference("ServerLinks/$kind/vidlink").get())
            .getValue(String::class.java)

    /**
     * A null template gives a null URL, so callers must handle it.
     */
    fun buildMovieUrl(activity: PlayerActivity, id: Int): String? =
        template("movie")?.let { activity.buildStreamUrl(it, id, true) }

    /**
     * Series read their own template under the "series" node.
     */
    fun buildTVShowUrl(activity: PlayerActivity, id: Int, season: Int, episode: Int): String? =
        template("series")?.let { activity.buildStreamUrl(it, id, false, season, episode) }
}
