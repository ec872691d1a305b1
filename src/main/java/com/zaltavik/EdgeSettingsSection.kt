/*
 * Renders the edge controls of a subtitle settings panel: an edge type picker and, only while the
 * edge type is not 0, an edge color row. Neither control holds state; each pick sends a copy of
 * settings with one field changed to onSettingsChange, so the caller must pass the new settings
 * back in.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.EdgeSettingsSection(
    activity: OfflinePlayerActivity,
    montserratRegular: androidx.compose.ui.text.font.FontFamily,
    settings: SubtitleSettings,
    onSettingsChange: (SubtitleSettings) -> Unit
) {
    activity.CompactLabel("Edge Type", montserratRegular)
    Spacer(modifier = Modifier.height(4.dp))
    // The lambda is cached per onSettingsChange and settings pair, so it never copies stale
    // settings.
    activity.EdgeTypeSelector(settings.edgeType, montserratRegular, remember(onSettingsChange, settings) { { et -> onSettingsChange(settings.copy(edgeType = et)) } })

    Spacer(modifier = Modifier.height(10.dp))

    // Hiding the color row leaves edgeColor unchanged in settings.
    AnimatedVisibility(
        visible = settings.edgeType != 0
    ) {
        Column {
            activity.CompactLabel("Edge Color", montserratRegular)
            Spacer(modifier = Modifier.height(4.dp))
            // Six fixed choices, each pairing a color with its display name.
            val edgeColors = listOf(
                Color.Black to "Black",
                Color.White to "White",
                Color(0xFFE53935) to "Red",
                Color(0xFF1565C0) to "Blue",
                Color(0xFF2E7D32) to "Green",
                Color(0xFF4A148C) to "Purple"
            )
            activity.ColorDotsRow(settings.edgeColor, edgeColors, remember(onSettingsChange, settings) { { color -> onSettingsChange(settings.copy(edgeColor = color)) } })
            Spacer(modifier = Modifier.height(6.dp))
        }
    }
}
