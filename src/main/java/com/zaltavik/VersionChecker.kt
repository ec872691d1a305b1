package com.zaltavik

import android.content.Context
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

/** The startup checks' data: the `Maintenance` node and the update the `Update` node offers. */
data class VersionCheckData(
    val maintenance: Boolean,
    val maintenance_message: String?,
    val latest_version: String?,
    val download_url: String?,
    val release_notes: String?
)

/** Reads the same `Maintenance` and `Update` nodes as MainActivity's startup checks. */
class VersionChecker(context: Context) {
    /** Null when the database can't be read. */
    suspend fun getVersionCheckData(): VersionCheckData? = try {
        val database = FirebaseDatabase.getInstance()
        // The nodes are read one after the other; a failure on either returns null for the whole
        // check.
        val maintenance = database.getReference("Maintenance").get().await()
        val update = database.getReference("Update").get().await()
        // A missing `active` flag means no maintenance, and the other fields stay null when
        // absent.
        VersionCheckData(
            maintenance = maintenance.child("active").getValue(Boolean::class.java) ?: false,
            maintenance_message = maintenance.child("message").getValue(String::class.java),
            latest_version = update.child("version").getValue(String::class.java),
            download_url = update.child("apkUrl").getValue(String::class.java),
            release_notes = update.child("releaseNotes").getValue(String::class.java)
        )
    } catch (e: Exception) {
        null
    }
}
