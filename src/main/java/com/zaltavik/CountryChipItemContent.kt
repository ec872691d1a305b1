/*
 * Draws the "All" chip as a rounded box whose background, border, label colour and font depend on
 * whether no country is selected, and reports each tap through the shared country callback.
 */
package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zaltavik.data.model.LiveChannel
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratMedium

// Leading "All" chip of the country row; selecting it clears the country filter.
internal class CountryChipItemContent(
    private val selectedCountry: String?,
    private val onCountrySelected: (String?) -> Unit,
    private val allChannels: List<LiveChannel>
) {
    /**
     * Each tap sends null without toggling, so tapping All while it is already active leaves the
     * filter cleared; passing a null indication turns off the press ripple.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val chipShape = RoundedCornerShape(10.dp)
        // All counts as selected exactly when selectedCountry is null, so any non-null country
        // dims this chip.
        val isAll = selectedCountry == null
        // Clip comes before background so the fill follows the 10dp rounded corners, and clickable
        // comes before padding so the padded area is tappable too.
        Box(
            modifier = Modifier
                .clip(chipShape)
                .then(
                    if (isAll)
                        Modifier
                            .background(Color(0xFFE040FB).copy(alpha = 0.2f))
                            .border(1.dp, Color(0xFFE040FB).copy(alpha = 0.4f), chipShape)
                    else
                        Modifier
                            .background(Color.White.copy(alpha = 0.04f))
                            .border(0.5.dp, Color.White.copy(alpha = 0.08f), chipShape)
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onCountrySelected(null) }
                .padding(horizontal = 14.dp, vertical = 8.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "🌍", fontSize = 14.sp)
                Spacer(modifier = Modifier.width(6.dp))
                // The label counts the full allChannels list whatever country is selected, so 120
                // channels gives "All (120)".
                Text(
                    text = "All (${allChannels.size})",
                    color = if (isAll) Color(0xFFE040FB) else Color.White.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    fontFamily = if (isAll) montserratBold else montserratMedium
                )
            }
        }
    }
}
