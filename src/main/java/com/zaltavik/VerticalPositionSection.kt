/*
 * Renders the subtitle vertical position control: a label, a Top/Bottom caption row and a slider
 * bound to settings.verticalPosition. Moving the slider sends a copy of settings with only
 * verticalPosition replaced to onSettingsChange, and the slider shows whatever value the caller
 * passes back.
 */
package com.zaltavik

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.VerticalPositionSection(
    activity: OfflinePlayerActivity,
    montserratRegular: androidx.compose.ui.text.font.FontFamily,
    settings: SubtitleSettings,
    onSettingsChange: (SubtitleSettings) -> Unit
) {
    activity.CompactLabel("Vertical Position", montserratRegular)
    Spacer(modifier = Modifier.height(2.dp))
    // Per these captions, Top sits at the left end and Bottom at the right, so smaller values mean
    // higher on screen.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text("Top", color = PlayerColors.textTertiary, fontSize = 9.sp, fontFamily = montserratRegular)
        Text("Bottom", color = PlayerColors.textTertiary, fontSize = 9.sp, fontFamily = montserratRegular)
    }
    activity.CompactSlider(
        value = settings.verticalPosition,
        range = 0.3f..1.0f,
        activeColor = Color(0xFF26A69A),
        onChange = remember(onSettingsChange, settings) { { v -> onSettingsChange(settings.copy(verticalPosition = v)) } }
    )
    Spacer(modifier = Modifier.height(6.dp))
}
