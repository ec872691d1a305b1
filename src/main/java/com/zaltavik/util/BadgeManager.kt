/*
 * Watches the signed-in user's badge list in Firebase Realtime Database and raises a celebration
 * when a badge appears that this device has not yet recorded as seen. startListening attaches one
 * value listener. Each snapshot becomes a list of UserBadge objects, which is compared with a
 * per-user set of IDs kept in shared preferences. The newest unseen badge goes into Compose state
 * along with a show flag, and the UI reads both until dismissCelebration clears them.
 * stopListening must run before startListening can attach again.
 */
package com.zaltavik.util

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

object BadgeManager {

    private val database: DatabaseReference = FirebaseDatabase.getInstance().reference
    private val auth = FirebaseAuth.getInstance()

    // State for showing badge celebration
    private val _showBadgeCelebration = mutableStateOf(false)
    val showBadgeCelebration: MutableState<Boolean> get() = _showBadgeCelebration

    // Latest new badge to show
    private val _newBadge = mutableStateOf<UserBadge?>(null)
    val newBadge: MutableState<UserBadge?> get() = _newBadge

    // Store the listener reference so it can be removed
    private var badgeListener: ValueEventListener? = null
    /**
     * Guards against attaching a second listener; only stopListening sets it back to false.
     */
    private var isListening = false
    // The user whose badges the listener is on, so it can be removed after a sign-out
    private var listeningUserId: String? = null

    /**
     * Start listening for badge changes
     */
    fun startListening(context: Context) {
        // With no signed-in user nothing is attached and isListening stays false, so a later call
        // can still start the listener.
        val userId = auth.currentUser?.uid ?: return

        // Don't start multiple listeners
        if (isListening) {
            Log.d("BadgeManager", "Already listening for badges")
            return
        }

        Log.d("BadgeManager", "🎖️ Starting badge listener for user: $userId")

        // Listen to user's badges changes
        badgeListener = database.child("Users").child(userId).child("badges")
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    Log.d("BadgeManager", "📊 Badge data changed! Children count: ${snapshot.childrenCount}")

                    // Missing fields fall back to defaults: an empty name and icon, a fixed colour
                    // and assignedAt 0. The lambda therefore never returns null, and no child is
                    // dropped here.
                    val currentBadges = snapshot.children.mapNotNull { child ->
                        UserBadge(
                            id = child.key ?: "",
                            name = child.child("name").getValue(String::class.java) ?: "",
                            color = child.child("color").getValue(String::class.java) ?: "#E040FB",
                            icon = child.child("icon").getValue(String::class.java) ?: "",
                            assignedAt = child.child("assignedAt").getValue(Long::class.java) ?: 0L
                        ).also {
                            Log.d("BadgeManager", "   Badge: ${it.name} (${it.id})")
                        }
                    }

                    // Every change is run through the seen-set comparison, including the first
                    // snapshot Firebase delivers when the listener is attached.
                    checkForNewBadges(context, userId, currentBadges)
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e("BadgeManager", "Error listening for badges: ${error.message}")
                }
            })

        isListening = true
        listeningUserId = userId
    }

    /**
     * Stop listening for badge changes
     */
    fun stopListening() {
        // The listener is removed from the path of the user it was started for, so this works
        // after signing out or switching users too.
        val userId = listeningUserId ?: return

        badgeListener?.let {
            // The path is rebuilt from the stored user ID rather than the current auth user, so it
            // matches the path the listener was added to.
            database.child("Users").child(userId).child("badges").removeEventListener(it)
            Log.d("BadgeManager", "🎖️ Stopped badge listener")
        }

        badgeListener = null
        isListening = false
    }

    private fun checkForNewBadges(context: Context, userId: String, currentBadges: List<UserBadge>) {
        // Returns before preferences are touched, so if every badge is removed, the stored seen
        // set is left unchanged.
        if (currentBadges.isEmpty()) {
            Log.d("BadgeManager", "No badges found for user")
            return
        }

        val prefs = context.getSharedPreferences("badge_prefs", Context.MODE_PRIVATE)
        // The key includes the user ID, so each account on the device keeps its own seen set.
        val seenBadgeIds = prefs.getStringSet("seen_badge_ids_$userId", emptySet()) ?: emptySet()

        Log.d("BadgeManager", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
        Log.d("BadgeManager", "Current badges: ${currentBadges.size}")
        Log.d("BadgeManager", "Previously seen: ${seenBadgeIds.size}")

        // Find new badges (not seen before)
        val newBadges = currentBadges.filter { it.id !in seenBadgeIds }

        Log.d("BadgeManager", "New badges found: ${newBadges.size}")

        if (newBadges.isNotEmpty()) {
            // Get the most recently assigned badge
            val latestBadge = newBadges.maxByOrNull { it.assignedAt }

            if (latestBadge != null) {
                Log.d("BadgeManager", "🎉 NEW BADGE DETECTED: ${latestBadge.name}")
                _newBadge.value = latestBadge
                _showBadgeCelebration.value = true

                // Update seen badges
                prefs.edit().putStringSet(
                    "seen_badge_ids_$userId",
                    currentBadges.map { it.id }.toSet()
                ).apply()

                Log.d("BadgeManager", "✅ Popup should show now!")
            }
        } else {
            Log.d("BadgeManager", "No new badges to show")
        }

        Log.d("BadgeManager", "━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━")
    }

    /**
     * Seen IDs were already saved when the popup opened, so clearing the state here does not bring
     * the same badge back.
     */
    fun dismissCelebration() {
        _showBadgeCelebration.value = false
        _newBadge.value = null
        Log.d("BadgeManager", "🎖️ Badge celebration dismissed")
    }

    /**
     * Reset seen badges
     */
    fun resetSeenBadges(context: Context) {
        val userId = auth.currentUser?.uid ?: return
        val prefs = context.getSharedPreferences("badge_prefs", Context.MODE_PRIVATE)
        // With the key gone, the next snapshot treats every current badge as unseen, so the newest
        // one is celebrated again.
        prefs.edit().remove("seen_badge_ids_$userId").apply()
        Log.d("BadgeManager", "🔄 Reset seen badges - popup will show again on next badge update")
    }
}
