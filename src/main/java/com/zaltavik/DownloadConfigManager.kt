/*
 * Builds download links for movies and series episodes from two base URLs that start at built-in
 * defaults and are replaced by values read from the Firebase Realtime Database node "ServerLinks".
 * initialize attaches one value listener, guarded by a flag. Each data change overwrites whichever
 * base has a non-blank string under movie/download or series/download, adding a trailing slash.
 * The getters read the current base at call time, so links built before the first callback, or
 * after a failed or cancelled read, use the defaults.
 */
package com.zaltavik

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

object DownloadConfigManager {
    private const val TAG = "DownloadConfig"
    
    private const val DEFAULT_MOVIE_DOWNLOAD_URL = "https://dl.vidsrc.vip/movie/"
    private const val DEFAULT_SERIES_DOWNLOAD_URL = "https://dl.vidsrc.vip/tv/"
    
    /**
     * Replaced on each callback carrying a non-blank value; a later blank or missing value leaves
     * the last loaded one in place.
     */
    private var movieDownloadBaseUrl: String = DEFAULT_MOVIE_DOWNLOAD_URL
    private var seriesDownloadBaseUrl: String = DEFAULT_SERIES_DOWNLOAD_URL
        
    /**
     * Set before the listener is attached, so a second call returns early even if attaching threw
     * and was only logged.
     */
    private var isInitialized = false
    
    fun initialize() {
        if (isInitialized) return
        isInitialized = true
        
        try {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val serverLinksRef = firebaseDatabase.getReference("ServerLinks")
            
            // addValueEventListener keeps listening, so onDataChange runs for the current data and
            // again on every later change to the node.
            serverLinksRef.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    try {
                        // Load movie download URL
                        val movieDownloadSnapshot = snapshot.child("movie").child("download")
                        val movieUrl = movieDownloadSnapshot.getValue(String::class.java)
                        // A blank or missing entry is skipped and the previous base URL is kept.
                        if (!movieUrl.isNullOrBlank()) {
                            movieDownloadBaseUrl = ensureTrailingSlash(movieUrl)
                            Log.d(TAG, "✅ Movie download URL: $movieDownloadBaseUrl")
                        }
                        
                        // Load series download URL
                        val seriesDownloadSnapshot = snapshot.child("series").child("download")
                        val seriesUrl = seriesDownloadSnapshot.getValue(String::class.java)
                        if (!seriesUrl.isNullOrBlank()) {
                            seriesDownloadBaseUrl = ensureTrailingSlash(seriesUrl)
                            Log.d(TAG, "✅ Series download URL: $seriesDownloadBaseUrl")
                        }
                        
                    } catch (e: Exception) {
                        Log.e(TAG, "❌ Error parsing download URLs", e)
                    }
                }
                
                override fun onCancelled(error: DatabaseError) {
                    Log.e(TAG, "❌ Firebase listener cancelled: ${error.message}")
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to initialize DownloadConfigManager", e)
        }
    }
    
    fun getMovieDownloadUrl(movieId: Int): String {
        // The base always ends in "/", so movie id 42 is appended as its own path segment.
        return "$movieDownloadBaseUrl$movieId"
    }
    
    fun getSeriesDownloadUrl(seriesId: Int, season: Int, episode: Int): String {
        // Series 7, season 2, episode 5 appends "7/2/5" to the base.
        return "$seriesDownloadBaseUrl$seriesId/$season/$episode"
    }
    
    fun getMovieBaseUrl(): String = movieDownloadBaseUrl
    fun getSeriesBaseUrl(): String = seriesDownloadBaseUrl
    
    private fun ensureTrailingSlash(url: String): String {
        // A value without a trailing slash gets one, so appended ids start a new path segment.
        return if (url.endsWith("/")) url else "$url/"
    }
}
