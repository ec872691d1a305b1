/*
 * Keeps an app-wide theme in sync with the AppTheme node of the Firebase Realtime Database and
 * exposes it, along with a popup flag, as state flows. The first access to the object runs its
 * init block, which attaches one value listener for the rest of the process. Each snapshot is
 * rebuilt into an AppTheme, with a fallback for every missing field, and raises the popup flag
 * when a newer enabled update arrives. The UI is expected to call markPopupAsSeen after showing
 * the popup, which lowers the flag and records which update was shown.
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

/**
 * Manages app theme from Firebase Realtime Database
 * Listens to /AppTheme node for real-time updates
 */
object ThemeManager {
    private val database = FirebaseDatabase.getInstance().reference.child("AppTheme")
    /**
     * Starts with the built-in defaults, so collectors have a theme before the first snapshot
     * arrives or when loading fails.
     */
    private val _theme = MutableStateFlow(getDefaultTheme())
    val theme: StateFlow<AppTheme> = _theme
    
    private val _shouldShowPopup = MutableStateFlow(false)
    val shouldShowPopup: StateFlow<Boolean> = _shouldShowPopup

    // Track which timestamp we last showed popup for (kept in memory only)
    private var lastSeenThemeTimestamp: Long = 0L

    /**
     * Kotlin runs property initializers and init blocks in textual order, so every field above
     * exists before the listener is attached.
     */
    init {
        startListening()
    }

    private fun startListening() {
        database.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    // Each field falls back on its own, so a partly filled node mixes stored
                    // values with defaults.
                    val themeName = snapshot.child("themeName").getValue(String::class.java) ?: "Default"
                    val primaryColor = parseColor(snapshot.child("primaryColor").getValue(String::class.java) ?: "#E50914")
                    val accentColor = parseColor(snapshot.child("accentColor").getValue(String::class.java) ?: "#E040FB")
                    val backgroundColor = parseColor(snapshot.child("backgroundColor").getValue(String::class.java) ?: "#0D0D0D")
                    val surfaceColor = parseColor(snapshot.child("surfaceColor").getValue(String::class.java) ?: "#1A1A1A")
                    val cardColor = parseColor(snapshot.child("cardColor").getValue(String::class.java) ?: "#252525")
                    val textPrimary = parseColor(snapshot.child("textPrimary").getValue(String::class.java) ?: "#FFFFFF")
                    val textSecondary = parseColor(snapshot.child("textSecondary").getValue(String::class.java) ?: "#B3B3B3")

                    val popupEnabled = snapshot.child("popup/enabled").getValue(Boolean::class.java) ?: false
                    val popupMessage = snapshot.child("popup/message").getValue(String::class.java) ?: ""
                    val popupAnimation = snapshot.child("popup/animation").getValue(String::class.java) ?: "confetti"
                    val popupShowOnce = snapshot.child("popup/showOnce").getValue(Boolean::class.java) ?: true
                    
                    // A missing updatedAt becomes 0, which can never exceed the recorded
                    // timestamp, so such an update never raises the popup.
                    val updatedAt = snapshot.child("updatedAt").getValue(Long::class.java) ?: 0L

                    _theme.value = AppTheme(
                        themeName = themeName,
                        primaryColor = primaryColor,
                        accentColor = accentColor,
                        backgroundColor = backgroundColor,
                        surfaceColor = surfaceColor,
                        cardColor = cardColor,
                        textPrimary = textPrimary,
                        textSecondary = textSecondary,
                        popup = ThemePopup(
                            enabled = popupEnabled,
                            message = popupMessage,
                            animation = popupAnimation,
                            showOnce = popupShowOnce
                        ),
                        updatedAt = updatedAt
                    )

                    // Check if we should show popup for this theme update
                    if (popupEnabled && updatedAt > lastSeenThemeTimestamp) {
                        // Example: if the recorded timestamp is 1000, a snapshot with updatedAt
                        // 2000 raises the flag, but a repeat of 1000 does not. The timestamp is
                        // kept only in memory, so it resets to 0 on each new process.
                        _shouldShowPopup.value = true
                    }
                } else {
                    // Fall back to default theme if node doesn't exist
                    _theme.value = getDefaultTheme()
                }
            }

            // A failed or denied read leaves the popup flag unchanged.
            override fun onCancelled(error: DatabaseError) {
                Log.e("ThemeManager", "Failed to load theme: ${error.message}")
                // Fall back to default theme
                _theme.value = getDefaultTheme()
            }
        })
    }

    fun markPopupAsSeen() {
        _shouldShowPopup.value = false
        // Store the timestamp so we don't show popup again for this theme update
        lastSeenThemeTimestamp = _theme.value.updatedAt
    }

    private fun parseColor(hex: String): Color {
        return try {
            // A bare hex such as "E50914" gets a leading "#".
            val colorInt = android.graphics.Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
            Color(colorInt)
        } catch (e: Exception) {
            // Any string that Android cannot parse becomes gray instead of throwing inside the
            // listener.
            Color.Gray
        }
    }

    private fun getDefaultTheme(): AppTheme {
        return AppTheme(
            themeName = "Default",
            primaryColor = Color(0xFFE50914),
            accentColor = Color(0xFFE040FB),
            backgroundColor = Color(0xFF0D0D0D),
            surfaceColor = Color(0xFF1A1A1A),
            cardColor = Color(0xFF252525),
            textPrimary = Color(0xFFFFFFFF),
            textSecondary = Color(0xFFB3B3B3),
            popup = ThemePopup(enabled = false),
            updatedAt = 0L
        )
    }
}
