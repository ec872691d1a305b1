/*
 * Registers the device for Firebase Cloud Messaging. initialize fetches the token asynchronously,
 * stores it at Users/<uid>/fcmToken for the signed-in user and subscribes to the all_users topic,
 * while clearToken removes both. Results are only logged. With no user signed in the token is not
 * stored, but the topic subscription in initialize still runs.
 */
package com.zaltavik.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging

object FCMManager {

    private val auth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance().reference

    fun initialize() {
        // The token arrives later in this callback, so the topic subscription below starts without
        // waiting for it.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("FCM", "❌ Fetching FCM token failed", task.exception)
                return@addOnCompleteListener
            }

            val token = task.result

            Log.d("FCM", "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
            Log.d("FCM", "🔑 FCM Token retrieved successfully!")
            // Only the first 50 characters of the token are logged.
            Log.d("FCM", "   Token: ${token.take(50)}...")
            Log.d("FCM", "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")

            saveTokenToFirebase(token)
        }

        subscribeToTopic("all_users")
    }

    private fun saveTokenToFirebase(token: String) {
        // With no signed-in user the token is not stored, so initialize has to run after sign-in
        // for it to reach the database.
        val userId = auth.currentUser?.uid ?: return

        database.child("Users")
            .child(userId)
            .child("fcmToken")
            .setValue(token)
            .addOnSuccessListener {
                Log.d("FCM", "✅ FCM Token saved to database")
            }
            .addOnFailureListener { e ->
                Log.e("FCM", "❌ Failed to save token: ${e.message}")
            }
    }

    fun subscribeToTopic(topic: String) {
        FirebaseMessaging.getInstance()
            .subscribeToTopic(topic)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("FCM", "✅ Subscribed to topic: $topic")
                } else {
                    Log.e("FCM", "❌ Failed to subscribe to topic: $topic")
                }
            }
    }

    /**
     * Only success is logged; a failed unsubscribe leaves no log entry.
     */
    fun unsubscribeFromTopic(topic: String) {
        FirebaseMessaging.getInstance()
            .unsubscribeFromTopic(topic)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("FCM", "✅ Unsubscribed from topic: $topic")
                }
            }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older versions
     * this returns true without checking.
     */
    fun hasNotificationPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    fun clearToken() {
        // Without a user this returns before the unsubscribe, so the all_users subscription stays
        // in place.
        val userId = auth.currentUser?.uid ?: return

        database.child("Users")
            .child(userId)
            .child("fcmToken")
            .removeValue()
            .addOnSuccessListener {
                Log.d("FCM", "✅ FCM Token cleared from database")
            }

        // The unsubscribe starts without waiting for the database removal to finish.
        unsubscribeFromTopic("all_users")
    }
}
