/*
 * Keeps a live copy of the single announcement stored under the database's Announcement node and
 * exposes it, with a local dismissed flag, as state flows for the UI to collect. On first access
 * the init block attaches a value listener. Each pushed snapshot is read field by field with
 * defaults, filtered, and then either published as an Announcement or cleared to null. Dismissal
 * is only local: dismissAnnouncement sets the flag, and the next accepted snapshot clears it.
 */
package com.zaltavik.util

import android.util.Log
import androidx.compose.ui.graphics.Color
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object AnnouncementManager {
    
    /**
     * Fixed reference to one node, not a list; the whole announcement is rebuilt from its children
     * on each change.
     */
    private val database: DatabaseReference = FirebaseDatabase.getInstance().reference.child("Announcement")
    
    /**
     * Null means nothing to show: no data, disabled, expired, empty message, or a listener error.
     */
    private val _announcement = MutableStateFlow<Announcement?>(null)
    val announcement: StateFlow<Announcement?> = _announcement
    
    private val _isDismissed = MutableStateFlow(false)
    val isDismissed: StateFlow<Boolean> = _isDismissed
    
    init {
        startListening()
    }
    
    private fun startListening() {
        // The listener stays registered, so onDataChange fires with the current value and again on
        // every later change to the node.
        database.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                Log.d("AnnouncementManager", "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
                Log.d("AnnouncementManager", "📢 Data received from Firebase")
                Log.d("AnnouncementManager", "Snapshot exists: ${snapshot.exists()}")
                Log.d("AnnouncementManager", "Snapshot value: ${snapshot.value}")
                
                if (snapshot.exists()) {
                    val id = snapshot.child("id").getValue(String::class.java) ?: ""
                    val title = snapshot.child("title").getValue(String::class.java) ?: ""
                    val message = snapshot.child("message").getValue(String::class.java) ?: ""
                    // Missing children fall back to these defaults, so a node holding only a
                    // message and enabled=true still yields a banner with the default colors.
                    val type = snapshot.child("type").getValue(String::class.java) ?: "banner"
                    val backgroundColor = snapshot.child("backgroundColor").getValue(String::class.java) ?: "#6366F1"
                    val textColor = snapshot.child("textColor").getValue(String::class.java) ?: "#FFFFFF"
                    // enabled defaults to false, so an announcement stays hidden unless the node
                    // sets it explicitly; dismissible defaults to true.
                    val enabled = snapshot.child("enabled").getValue(Boolean::class.java) ?: false
                    val dismissible = snapshot.child("dismissible").getValue(Boolean::class.java) ?: true
                    val createdAt = snapshot.child("createdAt").getValue(Long::class.java) ?: 0L
                    // An expiresAt of 0, including when the child is absent, means the
                    // announcement never expires.
                    val expiresAt = snapshot.child("expiresAt").getValue(Long::class.java) ?: 0L
                    val posterUrl = snapshot.child("posterUrl").getValue(String::class.java) ?: ""
                    val posterPosition = snapshot.child("posterPosition").getValue(String::class.java) ?: "top"
                    val showOn = snapshot.child("showOn").getValue(String::class.java) ?: "both"
                    
                    Log.d("AnnouncementManager", "📝 Parsed values:")
                    Log.d("AnnouncementManager", "   Title: $title")
                    Log.d("AnnouncementManager", "   Message: $message")
                    Log.d("AnnouncementManager", "   Type: $type")
                    Log.d("AnnouncementManager", "   Enabled: $enabled")
                    Log.d("AnnouncementManager", "   PosterUrl: $posterUrl")
                    Log.d("AnnouncementManager", "   ShowOn: $showOn")
                    
                    // Parse action button
                    val action = if (snapshot.child("actionButton").exists()) {
                        val actionText = snapshot.child("actionButton/text").getValue(String::class.java) ?: ""
                        val actionUrl = snapshot.child("actionButton/url").getValue(String::class.java) ?: ""
                        if (actionText.isNotEmpty()) {
                            AnnouncementAction(actionText, actionUrl)
                        } else null
                    } else null
                    
                    // Check if expired
                    val currentTime = System.currentTimeMillis()
                    // Expiry is judged only when a snapshot arrives, so an announcement that
                    // passes its expiresAt later stays published until the node changes again.
                    // Example: expiresAt=1000 and now=2000 give expired.
                    val isExpired = expiresAt > 0 && currentTime > expiresAt
                    
                    if (enabled && !isExpired && message.isNotEmpty()) {
                        _announcement.value = Announcement(
                            id = id,
                            title = title,
                            message = message,
                            type = type,
                            backgroundColor = parseColor(backgroundColor),
                            textColor = parseColor(textColor),
                            enabled = enabled,
                            dismissible = dismissible,
                            actionButton = action,
                            createdAt = createdAt,
                            expiresAt = expiresAt,
                            posterUrl = posterUrl,
                            posterPosition = posterPosition,
                            showOn = showOn
                        )
                        // Any accepted update, even one editing an unrelated field, clears an
                        // earlier dismissal.
                        _isDismissed.value = false
                        Log.d("AnnouncementManager", "✅ Announcement loaded successfully!")
                        Log.d("AnnouncementManager", "   Type: $type")
                        Log.d("AnnouncementManager", "   PosterUrl: $posterUrl")
                    } else {
                        Log.d("AnnouncementManager", "⚠️ Announcement not shown:")
                        Log.d("AnnouncementManager", "   enabled=$enabled, isExpired=$isExpired, message.isEmpty=${message.isEmpty()}")
                        _announcement.value = null
                    }
                } else {
                    Log.d("AnnouncementManager", "⚠️ No announcement data in Firebase")
                    _announcement.value = null
                }
                Log.d("AnnouncementManager", "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
            }
            
            // On a read failure, such as denied permission, the announcement is cleared and the
            // dismissed flag is left as it was.
            override fun onCancelled(error: DatabaseError) {
                Log.e("AnnouncementManager", "❌ Failed to load announcement: ${error.message}")
                _announcement.value = null
            }
        })
    }
    
    /**
     * Affects only the flag; the announcement flow keeps its value, so collectors must check both
     * to hide the banner.
     */
    fun dismissAnnouncement() {
        _isDismissed.value = true
    }
    
    /**
     * Accepts colors with or without a leading #: "FFFFFF" and "#FFFFFF" both become "#FFFFFF"
     * before Android's parser sees them.
     */
    private fun parseColor(hexString: String): Color {
        return try {
            Color(android.graphics.Color.parseColor("#${hexString.removePrefix("#")}"))
        } catch (e: Exception) {
            Log.e("AnnouncementManager", "Failed to parse color: $hexString")
            Color(0xFF6366F1)
        }
    }
}
