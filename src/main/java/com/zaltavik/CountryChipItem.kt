/*
 * Draws one country filter chip for a lazy list. The index picks a country from items, and the
 * flag comes from the first channel in allChannels with that country name. The count comes from
 * channelCounts. Selection is found by comparing the country with selectedCountry, and it switches
 * the tint, border, text colour and font weight together. Clicks go through a remembered
 * CountryChipClickHandler built from the callback, the selection flag and the country, so the chip
 * keeps no state of its own beyond its constructor values.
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

/**
 * All chip data comes from these constructor values, and invoke reads them anew for each index it
 * renders.
 */
class CountryChipItem(
    private val items: List<String>,
    private val selectedCountry: String?,
    private val allChannels: List<LiveChannel>,
    private val channelCounts: Map<String, Int>,
    private val onCountrySelected: (String?) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val country = items[index]
        // A null selectedCountry matches no chip, so every chip then draws unselected.
        val isSelected = country == selectedCountry
        // Flag of the first channel from this country, white flag when none is known
        val flag = allChannels.firstOrNull { it.countryName == country }?.countryFlag ?: "\uD83C\uDFF3\uFE0F"
        // A country missing from channelCounts shows a zero count, for example Chile (0).
        val count = channelCounts[country] ?: 0
        // The click handler is remembered per callback, selection and country, has no ripple, and
        // clears the filter when the chip is already selected.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .then(
                    if (isSelected)
                        Modifier
                            .background(Color(0xFFE040FB).copy(alpha = 0.2f))
                            .border(1.dp, Color(0xFFE040FB).copy(alpha = 0.4f), RoundedCornerShape(10.dp))
                    else
                        Modifier
                            .background(Color.White.copy(alpha = 0.04f))
                            .border(0.5.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(10.dp))
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = remember(onCountrySelected, isSelected, country) {
                        CountryChipClickHandler(onCountrySelected, isSelected, country)
                    }
                )
                .padding(horizontal = 14.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = flag, fontSize = 14.sp)
                Spacer(Modifier.width(6.dp))
                // The label joins the name and the count, so Italy with 12 channels reads Italy
                // (12), cut to one line.
                Text(
                    text = "$country ($count)",
                    color = if (isSelected) Color(0xFFE040FB) else Color.White.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    fontFamily = if (isSelected) montserratBold else montserratMedium,
                    maxLines = 1
                )
            }
        }
    }
}
