package com.zaltavik.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zaltavik.MainActivity
import com.zaltavik.R

/**
 * Firebase Cloud Messaging Service
 * Handles new FCM tokens and incoming push notifications
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val CHANNEL_ID = "streamify_notifications"
        private const val CHANNEL_NAME = "Streamify Notifications"
    }

    /**
     * Called when a new FCM token is generated
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("FCM", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
        Log.d("FCM", "🔑 New FCM Token generated!")
        Log.d("FCM", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
        
        // Save token to Firebase for this user
        saveTokenToFirebase(token)
    }

    /**
     * Save FCM token to Firebase Database under the current user
     */
    private fun saveTokenToFirebase(token: String) {
        val user = FirebaseAuth.getInstance().currentUser
        
        // A token issued before sign-in is never written here, so the Users record gets no token
        // until a later token refresh occurs while signed in.
        if (user == null) {
            Log.d("FCM", "⚠️ No user logged in, token not saved")
            return
        }
        
        val userId = user.uid
        // Overwrites the single fcmToken field, so the user's record keeps only the token from the
        // device that wrote last.
        FirebaseDatabase.getInstance()
            .reference
            .child("Users")
            .child(userId)
            .child("fcmToken")
            .setValue(token)
            .addOnSuccessListener {
                Log.d("FCM", "✅ FCM Token saved to Firebase for user: $userId")
            }
            .addOnFailureListener { error ->
                Log.e("FCM", "❌ Failed to save FCM token: ${error.message}")
            }
    }

    /**
     * Called when a push notification is received
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        
        Log.d("FCM", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
        Log.d("FCM", "📩 Push notification received!")
        Log.d("FCM", "   From: ${remoteMessage.from}")
        
        // Handle notification message
        var title = "Streamify"
        var body = ""
        
        remoteMessage.notification?.let { notification ->
            Log.d("FCM", "   Notification Title: ${notification.title}")
            Log.d("FCM", "   Notification Body: ${notification.body}")
            title = notification.title ?: "Streamify"
            body = notification.body ?: ""
        }
        
        // Handle data payload
        var notificationType = "general"
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("FCM", "   Data payload: ${remoteMessage.data}")
            // Data payload keys win over the notification block, so a data-only message can still
            // supply title and body; a missing key keeps the earlier value.
            title = remoteMessage.data["title"] ?: title
            body = remoteMessage.data["body"] ?: body
            // The type is taken only from data; a notification-only message stays "general".
            notificationType = remoteMessage.data["type"] ?: "general"
        }
        
        Log.d("FCM", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
        
        // Show the notification to user
        if (body.isNotEmpty()) {
            showNotification(title, body, notificationType)
        }
    }

    /**
     * Display notification to user
     * Uses Android NotificationCompat to create the notification
     */
    private fun showNotification(title: String, body: String, type: String) {
        // Intent to open app when notification is tapped
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task, dropping any screens
            // already open in the app.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Pass notification data so app can handle it
            putExtra("notification_type", type)
        }
        
        // The request code comes from the clock so each notification gets its own PendingIntent;
        // with one fixed code, FLAG_UPDATE_CURRENT would overwrite the extras of earlier,
        // still-visible notifications.
        val pendingIntent = PendingIntent.getActivity(
            this,
            System.currentTimeMillis().toInt(),  // Unique ID for each notification
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // Default notification sound
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        
        // Build the notification
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)  // App icon in status bar
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)                    // Dismiss when tapped
            .setSound(soundUri)                     // Play notification sound
            .setContentIntent(pendingIntent)        // What happens on tap
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))  // Expandable text
            .setVibrate(longArrayOf(0, 500, 200, 500))  // Vibration pattern
        
        // Get notification manager
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        
        // Create notification channel (required for Android 8.0+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so this runs on every
            // notification; the importance of an existing channel is not raised by recreating it.
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Streamify app notifications"
                enableLights(true)
                enableVibration(true)
            }
            notificationManager.createNotificationChannel(channel)
        }
        
        // Show the notification with unique ID
        val notificationId = System.currentTimeMillis().toInt()
        notificationManager.notify(notificationId, notificationBuilder.build())
        
        Log.d("FCM", "✅ Notification displayed with ID: $notificationId")
    }
}
