/*
 * Collects ThemeManager's theme and popup flag as Compose state, so any change recomposes the
 * colour scheme and the popup. Only the listed colour roles are replaced; every other role of the
 * current scheme, and the typography, are carried over unchanged.
 */
package com.zaltavik.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.zaltavik.components.ThemePopup
import com.zaltavik.util.ThemeManager

/**
 * Applies the remote theme (`AppTheme`, from ThemeManager) to the Material colours around
 * [content], and shows the theme's popup while ThemeManager says it should.
 */
@Composable
fun ThemeWrapper(content: @Composable () -> Unit) {
    val theme by ThemeManager.theme.collectAsState()
    // The popup needs both this flag and theme.popup.enabled to be true; dismissing it calls
    // ThemeManager.markPopupAsSeen.
    val showPopup by ThemeManager.shouldShowPopup.collectAsState()
    MaterialTheme(
        colorScheme = MaterialTheme.colorScheme.copy(
            primary = theme.primaryColor,
            secondary = theme.accentColor,
            background = theme.backgroundColor,
            onBackground = theme.textPrimary,
            surface = theme.surfaceColor,
            onSurface = theme.textPrimary,
            surfaceVariant = theme.cardColor,
            onSurfaceVariant = theme.textSecondary
        ),
        typography = MaterialTheme.typography
    ) {
        // The popup is composed after the content, so it draws on top of it.
        content()
        if (showPopup && theme.popup.enabled) {
            ThemePopup(
                message = theme.popup.message,
                animation = theme.popup.animation,
                onDismiss = ThemeManager::markPopupAsSeen
            )
        }
    }
}
