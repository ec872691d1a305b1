/*
 * Feeds messages and tokens straight into a MyFirebaseMessagingService built by Robolectric.
 * Posted notifications are read through the NotificationManager shadow, and saved tokens are read
 * from the Users path in the database.
 */
package com.zaltavik

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import com.zaltavik.util.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    @Before fun setUp() = TestSupport.resetBackend()

    @Test fun aMessageWithABodyPostsANotificationThatOpensTheApp() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val notifications = shadowOf(service.getSystemService(NotificationManager::class.java))
        // A data-only message, with no notification part, must post nothing.
        service.onMessageReceived(RemoteMessage(data = mapOf("type" to "friend_request")))
        assertTrue(notifications.allNotifications.isEmpty())

        service.onMessageReceived(RemoteMessage(
            data = mapOf("type" to "friend_request"),
            notification = RemoteMessage.Notification("Streamify", "Neo sent you a friend request")
        ))
        val posted = notifications.allNotifications.single()
        assertEquals("Neo sent you a friend request", posted.extras.getString(Notification.EXTRA_TEXT))
        // savedIntent from the PendingIntent shadow: tapping the notification must open
        // MainActivity with the message type passed on as notification_type.
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("friend_request", open.getStringExtra("notification_type"))
    }

    @Test fun aNewTokenIsSavedForTheSignedInUserOnly() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // A token arriving before anyone signs in must not be stored; the Users count of 1 at the
        // end proves it.
        service.onNewToken("before-sign-in")
        val uid = TestSupport.signUp("morpheus@example.com")
        service.onNewToken("token-1")
        // Pending work is run before the read and again after it, so the read's result is ready
        // when it is used.
        TestSupport.idle()
        val users = FirebaseDatabase.getInstance().getReference("Users").get()
        TestSupport.idle()
        assertEquals("token-1", users.result.child("$uid/fcmToken").getValue(String::class.java))
        assertEquals(1L, users.result.childrenCount)
    }
}
