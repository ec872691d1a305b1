/*
 * Draws one season tab for a lazy list. The season at the given index is compared with
 * selectedSeason to pick highlighted or plain styling. A tap calls onSeasonChange with that season
 * through a SeasonSelectAction. The caller owns the selection, so the highlight moves only after a
 * new SeasonTabContent is built with the changed selectedSeason.
 */
package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SeasonTabContent(
    private val items: List<Int>,
    private val selectedSeason: Int,
    private val onSeasonChange: (Int) -> Unit,
    private val montserratMedium: FontFamily,
    private val montserratBold: FontFamily
) {
    /**
     * Example: with items [1, 2, 3], selectedSeason 2 and index 1, this draws the highlighted tab
     * reading "S" over "2".
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, or this throws.
        val season = items[index]
        // If items holds a season twice, every matching tab shows as selected.
        val isSelected = season == selectedSeason
        // Selected tabs give seriesGlassEffect larger values (0.20 and 0.12 instead of 0.10 and
        // 0.05). Setting indication to null drops the press feedback. The click action is
        // remembered on onSeasonChange and season, so a new one is built only when either changes.
        Box(
            modifier = Modifier
                .width(85.dp)
                .height(50.dp)
                .seriesGlassEffect(
                    14.dp,
                    if (isSelected) 0.20f else 0.10f,
                    if (isSelected) 0.12f else 0.05f
                )
                .then(
                    if (isSelected) {
                        // Adds an accent fill at 12% alpha and a 1.5dp border at half opacity.
                        // Both use the same 14dp corner radius given to seriesGlassEffect.
                        Modifier
                            .background(
                                color = Color(0xFFE040FB).copy(alpha = 0.12f),
                                shape = RoundedCornerShape(14.dp)
                            )
                            .border(
                                width = 1.5.dp,
                                color = Color(0xFFE040FB).copy(alpha = 0.5f),
                                shape = RoundedCornerShape(14.dp)
                            )
                    } else {
                        // The empty Modifier leaves the chain unchanged for unselected tabs.
                        Modifier
                    }
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = remember(onSeasonChange, season) { SeasonSelectAction(onSeasonChange, season) }
                ),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Small dimmed label drawn above the season number.
                Text(
                    text = "S",
                    fontSize = 10.sp,
                    fontFamily = montserratMedium,
                    color = Color.White.copy(alpha = 0.4f)
                )
                // The number uses the accent colour when selected and white otherwise.
                Text(
                    text = "$season",
                    fontSize = 16.sp,
                    fontFamily = montserratBold,
                    color = if (isSelected) Color(0xFFE040FB) else Color.White
                )
            }
        }
    }
}
