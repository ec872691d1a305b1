/*
 * Reads and writes the signed-in user's feedback state under Users/<uid> in the Firebase Realtime
 * Database. shouldShowFeedbackDialog reads the user node and decides from totalActiveTime and
 * hasSubmittedFeedback. submitFeedback pushes a new feedback record and then sets
 * hasSubmittedFeedback to true, so later checks return false. Both need a signed-in user, and both
 * turn database errors into a false or failed result rather than throwing.
 */
package com.zaltavik.data.repository

import android.os.Build
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.tasks.await

class FeedbackRepository {

    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private val database: DatabaseReference = FirebaseDatabase.getInstance().reference

    /**
     * Check if feedback dialog should be shown
     * Conditions:
     * 1. User has used app for 30+ minutes (totalActiveTime >= 30)
     * 2. User hasn't submitted feedback yet (hasSubmittedFeedback == false)
     */
    suspend fun shouldShowFeedbackDialog(): Boolean {
        // Without a signed-in user there is no node to read, so the dialog is suppressed.
        val userId = auth.currentUser?.uid ?: return false

        return try {
            val userRef = database.child("Users").child(userId)
            val snapshot = userRef.get().await()

            // A missing user node counts as not eligible, not as zero minutes.
            if (!snapshot.exists()) {
                return false
            }

            // Absent fields default to 0 minutes and not submitted. For example, 45 minutes with
            // no flag gives true, 45 with the flag set gives false, and 29 gives false.
            val totalActiveTime = snapshot.child("totalActiveTime").getValue(Long::class.java) ?: 0L
            val hasSubmittedFeedback = snapshot.child("hasSubmittedFeedback").getValue(Boolean::class.java) ?: false

            Log.d("FeedbackRepo", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
            Log.d("FeedbackRepo", "📊 Feedback Check:")
            Log.d("FeedbackRepo", "   totalActiveTime: ${totalActiveTime} minutes")
            Log.d("FeedbackRepo", "   hasSubmittedFeedback: $hasSubmittedFeedback")
            Log.d("FeedbackRepo", "   shouldShow: ${totalActiveTime >= 30 && !hasSubmittedFeedback}")
            Log.d("FeedbackRepo", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")

            totalActiveTime >= 30 && !hasSubmittedFeedback

        } catch (e: Exception) {
            Log.e("FeedbackRepo", "❌ Error checking feedback status: ${e.message}")
            false
        }
    }

    /**
     * Submit user feedback
     */
    suspend fun submitFeedback(rating: Int, feedbackText: String): Result<Unit> {
        // A missing user is reported through the returned Result, not thrown, so callers must
        // inspect it.
        val userId = auth.currentUser?.uid
            ?: return Result.failure(Exception("User not logged in"))

        // A user without an email is stored with an empty string.
        val email = auth.currentUser?.email ?: ""

        return try {
            // Get username from user data
            val userSnapshot = database.child("Users").child(userId).get().await()
            // Falls back to Unknown when the user node or its username field is absent.
            val username = userSnapshot.child("username").getValue(String::class.java) ?: "Unknown"

            // Prepare feedback data
            val feedbackData = mapOf(
                "rating" to rating,
                "feedbackText" to feedbackText,
                "submittedAt" to System.currentTimeMillis(),
                "appVersion" to "9.9.7",
                "deviceInfo" to "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})",
                "username" to username,
                "email" to email,
                "uid" to userId
            )

            // Save to database
            database.child("Users")
                .child(userId)
                .child("feedback")
                .push()
                .setValue(feedbackData)
                .await()

            // Mark as submitted
            database.child("Users")
                .child(userId)
                .child("hasSubmittedFeedback")
                .setValue(true)
                .await()

            Log.d("FeedbackRepo", "✅ Feedback submitted successfully!")
            Log.d("FeedbackRepo", "   Rating: $rating ⭐")
            Log.d("FeedbackRepo", "   Feedback: $feedbackText")

            // Reached only after both writes complete. If the push succeeds but the flag write
            // fails, the record stays stored while the flag stays unset.
            Result.success(Unit)

        } catch (e: Exception) {
            // Errors from the read or either write return the original exception as the failure.
            Log.e("FeedbackRepo", "❌ Error submitting feedback: ${e.message}")
            Result.failure(e)
        }
    }
}
