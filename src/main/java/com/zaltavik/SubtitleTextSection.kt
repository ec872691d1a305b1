/*
 * Renders the text controls of a subtitle settings panel: font size, a color row, an opacity
 * slider and bold/italic toggles, each with a label. No control keeps its own state; each callback
 * copies the held settings with one field replaced and passes the result to onSettingsChange, so
 * the displayed values only change when the caller supplies new settings. Labels use the regular
 * font, while the size control and style toggles get the bold one.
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

/** Font size, text color, opacity, and style (bold/italic). */
internal class SubtitleTextSection(
    private val activity: OfflinePlayerActivity,
    private val montserratRegular: FontFamily,
    private val settings: SubtitleSettings,
    private val montserratBold: FontFamily,
    private val onSettingsChange: (SubtitleSettings) -> Unit
) {

    @Composable
    fun ColumnScope.Content() {
        // Text Size
        activity.CompactLabel("Size", montserratRegular)
        activity.FontSizeControl(
            value = settings.fontSize,
            montserrat = montserratBold,
            onChange = { onSettingsChange(settings.copy(fontSize = it)) }
        )
        Spacer(Modifier.height(10.dp))

        // Text Color
        activity.CompactLabel("Color", montserratRegular)
        Spacer(Modifier.height(4.dp))
        activity.ColorDotsRow(
            selected = settings.textColor,
            colors = SubtitleTextColor.entries.map { it.color to it.displayName },
            onSelect = { onSettingsChange(settings.copy(textColor = it)) }
        )
        Spacer(Modifier.height(10.dp))

        // Text opacity
        activity.CompactLabel("Opacity  ${(settings.textOpacity * 100).toInt()}%", montserratRegular)
        // Unlike the background sliders, the range starts at 0.2, so text opacity cannot drop
        // below 20%; the label shows the value truncated, e.g. 0.999 as 99%.
        activity.CompactSlider(
            value = settings.textOpacity,
            range = 0.2f..1f,
            activeColor = Color(0xFF448AFF),
            onChange = { onSettingsChange(settings.copy(textOpacity = it)) }
        )
        Spacer(Modifier.height(10.dp))

        // Text Style
        activity.CompactLabel("Style", montserratRegular)
        Spacer(Modifier.height(4.dp))
        // Bold and italic are independent flags; each callback replaces only its own, so both can
        // be on at once.
        activity.StyleToggleRow(
            boldEnabled = settings.boldEnabled,
            italicEnabled = settings.italicEnabled,
            montserratBold = montserratBold,
            onBoldToggle = { onSettingsChange(settings.copy(boldEnabled = it)) },
            onItalicToggle = { onSettingsChange(settings.copy(italicEnabled = it)) }
        )
        Spacer(Modifier.height(6.dp))
    }
}
