/*
 * Measures how long the signed-in user keeps the app in the foreground and adds that time, as
 * minutes and points, to the user's record in Firebase Realtime Database. After initialize
 * registers a process lifecycle observer, each foreground start stores a timestamp. Each stop
 * turns the elapsed whole minutes into a read-then-write of the user's totals and medal tier. The
 * start time and tracking flag are the state these callbacks share. The public helpers map a
 * minute total or medal key to display text, emoji, colour and progress, using the lowercase keys
 * that calculateMedal stores.
 */
package com.zaltavik.util

import android.app.Application
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.util.Date

/**
 * ⏰ Active Time Tracking System
 * Tracks time when app is in foreground
 */
object ActiveTimeTracker {

    private val database = FirebaseDatabase.getInstance().reference
    private val auth = FirebaseAuth.getInstance()

    /**
     * Set by startSession and read by endSession; it only means something while isTracking is
     * true.
     */
    private var sessionStartTime: Long = 0
    /**
     * Guards endSession, so a stop with no recorded start writes nothing, for example when no user
     * was signed in at start.
     */
    private var isTracking = false

    // Medal thresholds (in minutes)
    private const val BRONZE_THRESHOLD = 0
    /**
     * Each tier applies once the stored running total of active minutes reaches its value; they
     * are cumulative foreground minutes, not calendar time.
     */
    private const val SILVER_THRESHOLD = 120      // 2 hours
    private const val GOLD_THRESHOLD = 1440       // 24 hours (1 day)
    private const val PLATINUM_THRESHOLD = 10080  // 7 days
    private const val DIAMOND_THRESHOLD = 43200   // 30 days

    // Points awarded
    private const val POINTS_PER_MINUTE = 1

    /**
     * Initialize tracking
     */
    fun initialize(application: Application) {
        // Observes the whole process rather than one activity, so moving between activities does
        // not end a session; only leaving the foreground entirely does.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {

            override fun onStart(owner: LifecycleOwner) {
                startSession()
            }

            override fun onStop(owner: LifecycleOwner) {
                endSession()
            }
        })

        Log.d("ActiveTimeTracker", "✅ Initialized - Active time tracking started")
    }

    /**
     * Start tracking session
     */
    private fun startSession() {
        // With no signed-in user the session is not started, and isTracking keeps whatever value
        // it had.
        val currentUser = auth.currentUser ?: return

        sessionStartTime = System.currentTimeMillis()
        isTracking = true

        Log.d("ActiveTimeTracker", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
        Log.d("ActiveTimeTracker", "📱 Session started for user: ${currentUser.uid}")
        Log.d("ActiveTimeTracker", "⏰ Start time: ${Date(sessionStartTime)}")
        Log.d("ActiveTimeTracker", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
    }

    /**
     * End tracking session and update Firebase
     */
    private fun endSession() {
        if (!isTracking) return

        val currentUser = auth.currentUser ?: return
        val userId = currentUser.uid

        val sessionEndTime = System.currentTimeMillis()
        val durationMillis = sessionEndTime - sessionStartTime
        // Integer division drops partial minutes: 119,000 ms becomes 1 minute and 59,000 ms
        // becomes 0, and the dropped seconds are not carried into the next session.
        val durationMinutes = (durationMillis / 1000 / 60).toInt()

        Log.d("ActiveTimeTracker", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
        Log.d("ActiveTimeTracker", "📱 Session ended")
        Log.d("ActiveTimeTracker", "⏰ Duration: $durationMinutes minutes")

        // A zero-minute session makes no database call at all, so lastSeen is not refreshed
        // either.
        if (durationMinutes > 0) {
            updateUserActiveTime(userId, durationMinutes)
        } else {
            Log.d("ActiveTimeTracker", "⚠️ Session too short, not recording")
        }

        isTracking = false
        Log.d("ActiveTimeTracker", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
    }

    /**
     * Update user's active time in Firebase
     */
    private fun updateUserActiveTime(userId: String, minutesActive: Int) {
        // The write happens only inside the read's success callback, so it runs asynchronously
        // after endSession has already returned and reset isTracking.
        val userRef = database.child("Users").child(userId)

        // Missing fields count as zero minutes, zero points and bronze, so the first session for a
        // new user starts from those values.
        userRef.get().addOnSuccessListener { snapshot ->
            val currentActiveTime = snapshot.child("totalActiveTime")
                .getValue(Long::class.java) ?: 0L

            val currentPoints = snapshot.child("totalPoints")
                .getValue(Long::class.java) ?: 0L

            val oldMedal = snapshot.child("currentMedal")
                .getValue(String::class.java) ?: "bronze"

            // Example: a stored 100 minutes plus a 30-minute session gives 130, which
            // calculateMedal turns into silver.
            val newActiveTime = currentActiveTime + minutesActive
            // With one point per minute, points grow by exactly the session's minutes.
            val newPoints = currentPoints + (minutesActive * POINTS_PER_MINUTE)
            val newMedal = calculateMedal(newActiveTime)

            Log.d("ActiveTimeTracker", "📊 STATS UPDATE:")
            Log.d("ActiveTimeTracker", "   Previous time: $currentActiveTime min")
            Log.d("ActiveTimeTracker", "   Added: +$minutesActive min")
            Log.d("ActiveTimeTracker", "   New total: $newActiveTime min (${formatTime(newActiveTime)})")
            Log.d("ActiveTimeTracker", "   Previous points: $currentPoints")
            Log.d("ActiveTimeTracker", "   New points: $newPoints")
            Log.d("ActiveTimeTracker", "   Old medal: $oldMedal")
            Log.d("ActiveTimeTracker", "   New medal: $newMedal")

            // updateChildren replaces only these four children and leaves the rest of the user
            // node untouched.
            userRef.updateChildren(
                mapOf(
                    "totalActiveTime" to newActiveTime,
                    "totalPoints" to newPoints,
                    "currentMedal" to newMedal,
                    "lastSeen" to System.currentTimeMillis()
                )
            ).addOnSuccessListener {
                Log.d("ActiveTimeTracker", "✅ Firebase updated successfully!")
                // oldMedal is the stored value rather than one recomputed from the old total, so
                // the upgrade is logged whenever the two strings differ.
                if (oldMedal != newMedal) {
                    Log.d("ActiveTimeTracker", "🎉🎉🎉 MEDAL UPGRADED! $oldMedal → $newMedal 🎉🎉🎉")
                }
            }.addOnFailureListener { e ->
                Log.e("ActiveTimeTracker", "❌ Failed to update: ${e.message}")
            }
        }
    }

    /**
     * Calculate medal based on total active minutes
     */
    private fun calculateMedal(totalMinutes: Long): String {
        // Checks from the highest tier down, so the first match is the highest tier reached; 1500
        // minutes fails the diamond and platinum checks and returns gold.
        return when {
            totalMinutes >= DIAMOND_THRESHOLD -> "diamond"
            totalMinutes >= PLATINUM_THRESHOLD -> "platinum"
            totalMinutes >= GOLD_THRESHOLD -> "gold"
            totalMinutes >= SILVER_THRESHOLD -> "silver"
            else -> "bronze"
        }
    }

    /**
     * Format minutes to readable time
     */
    fun formatTime(minutes: Long): String {
        // Example: 1500 minutes gives hours 25, mins 0, days 1 and remainingHours 1, so the result
        // is "1d 1h 0m"; 90 minutes gives "1h 30m".
        val hours = minutes / 60
        val mins = minutes % 60
        val days = hours / 24
        val remainingHours = hours % 24

        return when {
            days > 0 -> "${days}d ${remainingHours}h ${mins}m"
            hours > 0 -> "${hours}h ${mins}m"
            else -> "${mins}m"
        }
    }

    /**
     * Get medal display info
     */
    fun getMedalEmoji(medal: String): String {
        // Any key other than the five listed falls back to the bronze value, as it also does in
        // getMedalName and getMedalColor.
        return when (medal) {
            "bronze" -> "🥉"
            "silver" -> "🥈"
            "gold" -> "🥇"
            "platinum" -> "💎"
            "diamond" -> "💠"
            else -> "🥉"
        }
    }

    fun getMedalName(medal: String): String {
        return when (medal) {
            "bronze" -> "Bronze"
            "silver" -> "Silver"
            "gold" -> "Gold"
            "platinum" -> "Platinum"
            "diamond" -> "Diamond"
            else -> "Bronze"
        }
    }

    fun getMedalColor(medal: String): androidx.compose.ui.graphics.Color {
        return when (medal) {
            "bronze" -> androidx.compose.ui.graphics.Color(0xFFCD7F32)
            "silver" -> androidx.compose.ui.graphics.Color(0xFFC0C0C0)
            "gold" -> androidx.compose.ui.graphics.Color(0xFFFFD700)
            "platinum" -> androidx.compose.ui.graphics.Color(0xFFE5E4E2)
            "diamond" -> androidx.compose.ui.graphics.Color(0xFFB9F2FF)
            else -> androidx.compose.ui.graphics.Color(0xFFCD7F32)
        }
    }

    /**
     * Get medal progress info for next level
     */
    fun getNextMedalInfo(currentMinutes: Long): Triple<String, Long, Float> {
        // Returns the next tier's name, the minutes still needed, and progress as the fraction of
        // the current tier's band already covered. Example: 600 minutes is in the silver band, so
        // the result is Gold, 840 remaining and (600 − 120) / (1440 − 120) ≈ 0.36.
        return when {
            // Bronze → Silver (2 hours)
            currentMinutes < SILVER_THRESHOLD -> {
                val remaining = SILVER_THRESHOLD - currentMinutes
                val progress = currentMinutes.toFloat() / SILVER_THRESHOLD
                Triple("Silver", remaining, progress)
            }
            // Silver → Gold (1 day = 1440 minutes)
            currentMinutes < GOLD_THRESHOLD -> {
                val remaining = GOLD_THRESHOLD - currentMinutes
                val progress = (currentMinutes - SILVER_THRESHOLD).toFloat() / (GOLD_THRESHOLD - SILVER_THRESHOLD)
                Triple("Gold", remaining, progress)
            }
            // Gold → Platinum (7 days)
            currentMinutes < PLATINUM_THRESHOLD -> {
                val remaining = PLATINUM_THRESHOLD - currentMinutes
                val progress = (currentMinutes - GOLD_THRESHOLD).toFloat() / (PLATINUM_THRESHOLD - GOLD_THRESHOLD)
                Triple("Platinum", remaining, progress)
            }
            // Platinum → Diamond (30 days)
            currentMinutes < DIAMOND_THRESHOLD -> {
                val remaining = DIAMOND_THRESHOLD - currentMinutes
                val progress = (currentMinutes - PLATINUM_THRESHOLD).toFloat() / (DIAMOND_THRESHOLD - PLATINUM_THRESHOLD)
                Triple("Diamond", remaining, progress)
            }
            // Already max level
            else -> {
                // At or above the diamond threshold there is no next tier, so remaining is 0 and
                // progress is full.
                Triple("MAX", 0L, 1f)
            }
        }
    }
}
