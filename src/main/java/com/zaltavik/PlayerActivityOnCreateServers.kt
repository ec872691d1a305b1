/*
 * Decides which stream URLs the player offers for a title and publishes them through the shared
 * Compose states. Guests are stopped before any lookup once they reach episode 2 or later, and
 * guests watching a movie get a login prompt scheduled on the activity's handler. The title's
 * override entry in Firebase Realtime Database is then read. A non-blank override becomes the
 * first entry, followed by whichever ServerLinks entries exist. A missing, blank or failed
 * override hands the work to activity.loadDefaultServers.
 */
package com.zaltavik

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import com.google.firebase.database.FirebaseDatabase

fun playerActivityOnCreateServers(
    activity: PlayerActivity,
    isMovie: Boolean,
    episodeNumber: Int,
    contentId: Int,
    seasonNumber: Int,
    context: Context,
    loginMessage: MutableState<String>,
    showLoginDialog: MutableState<Boolean>,
    serverUrls: MutableState<List<Pair<String, String>>>,
    currentUrl: MutableState<String?>,
    loadingServerName: MutableState<String>,
    isLoadingServers: MutableState<Boolean>
) {
    // Check login for episodes beyond first
    if (!isMovie && episodeNumber >= 2) {
        // Returning here fetches no servers and leaves isLoadingServers untouched, so only the
        // login dialog changes.
        if (activity.auth.currentUser == null) {
            loginMessage.value = "To continue watching more episodes, please log in to your account."
            showLoginDialog.value = true
            return
        }
    }
    
    // Set up timeout for movies
    if (isMovie && activity.auth.currentUser == null) {
        // The handler and runnable are stored on the activity rather than locally, so the pending
        // prompt stays reachable through those fields after this function returns.
        activity.movieTimeoutHandler = Handler(Looper.getMainLooper())
        activity.movieTimeoutRunnable = Runnable {
            loginMessage.value = "To continue watching this movie, please log in to your account."
            showLoginDialog.value = true
        }
        // 10 * 60 * 1000 is 600,000 ms, so the prompt appears ten minutes after this call.
        activity.movieTimeoutHandler?.postDelayed(activity.movieTimeoutRunnable!!, 10 * 60 * 1000)
    }
    
    // The path embeds contentId, so id 42 reads TitleOverrides/42.
    val databaseRef = FirebaseDatabase.getInstance().getReference("TitleOverrides/$contentId")
    databaseRef.get()
        .addOnSuccessListener { titleOverrideSnapshot ->
            val overrideSource = titleOverrideSnapshot.child("overrideSource").getValue(String::class.java)
            
            // An override that is null or only whitespace falls through to the default servers.
            if (overrideSource != null && overrideSource.isNotBlank()) {
                // Use the custom source set for this title
                val customUrl = activity.buildStreamUrl(overrideSource, contentId, isMovie, seasonNumber, episodeNumber)
                
                // Still fetch other servers
                val contentType = if (isMovie) "movie" else "series"
                // contentType selects ServerLinks/movie or ServerLinks/series, and each entry
                // found there is passed through buildStreamUrl with the same ids as the override.
                val serverLinksRef = FirebaseDatabase.getInstance().getReference("ServerLinks/$contentType")
                serverLinksRef.get()
                    .addOnSuccessListener { serverLinksSnapshot ->
                        val vidlinkUrl = serverLinksSnapshot.child("vidlink").getValue(String::class.java)
                        val autoembedUrl = serverLinksSnapshot.child("autoembed").getValue(String::class.java)
                        val vidsrcUrl = serverLinksSnapshot.child("vidsrc").getValue(String::class.java)
                        val finalUrls = mutableListOf<Pair<String, String>>()
                        // Custom Source is added first, so index 0 always exists for the lines
                        // below even if none of the three links are present. Present links keep
                        // their fixed labels, but missing ones shift positions: without vidlink,
                        // the list is Custom Source, Server 2, Server 3.
                        finalUrls.add(Pair("Custom Source", customUrl))
                        if (vidlinkUrl != null) finalUrls.add(Pair("Server 1", activity.buildStreamUrl(vidlinkUrl, contentId, isMovie, seasonNumber, episodeNumber)))
                        if (autoembedUrl != null) finalUrls.add(Pair("Server 2", activity.buildStreamUrl(autoembedUrl, contentId, isMovie, seasonNumber, episodeNumber)))
                        if (vidsrcUrl != null) finalUrls.add(Pair("Server 3", activity.buildStreamUrl(vidsrcUrl, contentId, isMovie, seasonNumber, episodeNumber)))
                        serverUrls.value = finalUrls
                        // Both values are read back from the list just stored, so playback starts
                        // on the custom URL.
                        currentUrl.value = serverUrls.value[0].second
                        loadingServerName.value = serverUrls.value[0].first
                        isLoadingServers.value = false
                    }
                    .addOnFailureListener {
                        // Fallback to custom server only
                        serverUrls.value = listOf(Pair("Custom Source", customUrl))
                        currentUrl.value = customUrl
                        loadingServerName.value = "Custom Source"
                        isLoadingServers.value = false
                    }
            } else {
                // Load existing servers
                activity.loadDefaultServers(isMovie, contentId, seasonNumber, episodeNumber, context,
                    { urls -> serverUrls.value = urls }, { url -> currentUrl.value = url },
                    { name -> loadingServerName.value = name }, { isLoadingServers.value = false })
            }
        }
        .addOnFailureListener {
            // A failed override read is treated the same as having no override.
            activity.loadDefaultServers(isMovie, contentId, seasonNumber, episodeNumber, context,
                { urls -> serverUrls.value = urls }, { url -> currentUrl.value = url },
                { name -> loadingServerName.value = name }, { isLoadingServers.value = false })
        }
}
