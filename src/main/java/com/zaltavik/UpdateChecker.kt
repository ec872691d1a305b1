/*
 * Reads the update node once from the Realtime Database. If it holds both a version and a package
 * address, and that version differs from the installed versionName, a dialog appears that the user
 * can't cancel, and its only button opens that address. A failed read shows a short toast.
 */
package com.zaltavik

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.FirebaseDatabase

object UpdateChecker {
    fun checkForUpdate(activity: Activity) {
        val db = FirebaseDatabase.getInstance().getReference("update")
        db.get().addOnSuccessListener { snapshot ->
            val version = snapshot.child("version").getValue(String::class.java)
            val apkUrl = snapshot.child("apkUrl").getValue(String::class.java)
            
            val currentVersion = activity.packageManager.getPackageInfo(
                activity.packageName, 0
            ).versionName

            // This is plain inequality, not ordering, so a server version of 1.2 against an
            // installed 1.3 still shows the dialog.
            if (version != null && apkUrl != null && version != currentVersion) {
                showUpdateDialog(activity, apkUrl)
            }
        }.addOnFailureListener {
            Toast.makeText(activity, "Failed to check for update", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showUpdateDialog(activity: Activity, apkUrl: String) {
        AlertDialog.Builder(activity)
            .setTitle("Update Available")
            .setMessage("A new version of the app is available. Please update to continue.")
            .setCancelable(false)
            .setPositiveButton("Update Now") { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // A web address: it opens in the browser, which downloads the package
                    data = Uri.parse(apkUrl)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
                activity.startActivity(intent)
            }
            .show()
    }
}
