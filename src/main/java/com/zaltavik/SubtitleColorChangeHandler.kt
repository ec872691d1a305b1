/*
 * Color callback that reports the given settings with only textColor replaced by the picked color.
 */
package com.zaltavik

import androidx.compose.ui.graphics.Color

private class SubtitleColorChangeHandler(
    private val onSettingsChange: (SubtitleSettings) -> Unit,
    private val settings: SubtitleSettings
) : (Color) -> Unit {
    override fun invoke(color: Color) = onSettingsChange(settings.copy(textColor = color))
}
