/*
 * Renders the background controls of a subtitle settings panel as stacked label-and-control rows:
 * a color row and opacity slider for the fill, then the same pair for the window strip. Every
 * control is stateless here; its callback builds a copy of the held settings with one field
 * changed and hands it to onSettingsChange. Values shown come from the settings passed at
 * construction, so a change only appears once the caller supplies a new instance.
 */
package com.zaltavik

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/** Background fill and window strip behind subtitles. */
internal class SubtitleBackgroundSection(
    private val activity: OfflinePlayerActivity,
    private val montserratRegular: FontFamily,
    private val settings: SubtitleSettings,
    private val onSettingsChange: (SubtitleSettings) -> Unit
) {

    @Composable
    fun ColumnScope.Content() {
        // Background color
        activity.CompactLabel("Color", montserratRegular)
        Spacer(Modifier.height(4.dp))
        // Fill and strip both offer the SubtitleBgColor entries, as color and display-name pairs.
        activity.ColorDotsRow(
            selected = settings.backgroundColor,
            colors = SubtitleBgColor.entries.map { it.color to it.displayName },
            onSelect = { onSettingsChange(settings.copy(backgroundColor = it)) }
        )
        Spacer(Modifier.height(10.dp))

        // Background opacity
        activity.CompactLabel("Opacity  ${(settings.backgroundOpacity * 100).toInt()}%", montserratRegular)
        // The label above truncates rather than rounds: 0.456 becomes 45.6 and shows 45%. The full
        // 0 to 1 range lets the fill be made fully transparent.
        activity.CompactSlider(
            value = settings.backgroundOpacity,
            range = 0f..1f,
            activeColor = Color(0xFF9C27B0),
            onChange = { onSettingsChange(settings.copy(backgroundOpacity = it)) }
        )
        Spacer(Modifier.height(12.dp))

        // Subtitle window strip
        activity.CompactLabel("Window Strip", montserratRegular)
        Spacer(Modifier.height(4.dp))
        activity.ColorDotsRow(
            selected = settings.windowColor,
            colors = SubtitleBgColor.entries.map { it.color to it.displayName },
            onSelect = { onSettingsChange(settings.copy(windowColor = it)) }
        )
        Spacer(Modifier.height(6.dp))
        activity.CompactLabel("Strip Opacity  ${(settings.windowOpacity * 100).toInt()}%", montserratRegular)
        activity.CompactSlider(
            value = settings.windowOpacity,
            range = 0f..1f,
            activeColor = Color(0xFF607D8B),
            onChange = { onSettingsChange(settings.copy(windowOpacity = it)) }
        )
        Spacer(Modifier.height(6.dp))
    }
}
