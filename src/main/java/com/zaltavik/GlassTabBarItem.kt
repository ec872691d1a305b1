/*
 * Draws one rounded tab pill inside a lazy list, using a gradient fill and bold text when its
 * index equals selectedTab and a faint outlined fill otherwise. A tap only passes the index to
 * onTabSelected. The highlight moves only when the caller supplies a new selectedTab.
 */
package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratMedium

// ── Glass tab bar ──
class GlassTabBarItem(private val items: List<String>, private val selectedTab: Int, private val onTabSelected: (Int) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the list must have an entry for every index the
        // lazy list renders.
        val tab = items[index]
        val selected = index == selectedTab
        // The clip comes first so that the background and the tap area both follow the 12 dp
        // corners. Because indication is null, taps show no ripple.
        Box(
            modifier = Modifier.clip(RoundedCornerShape(12.dp))
                .then(if (selected) Modifier.background(Brush.horizontalGradient(listOf(Color(0xFFE040FB), Color(0xFF7C4DFF))))
                else Modifier.background(Color.White.copy(0.04f)).border(0.5.dp, Color.White.copy(0.08f), RoundedCornerShape(12.dp)))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onTabSelected(index) }
                .padding(horizontal = 18.dp, vertical = 10.dp)
        ) {
            Text(tab, color = if (selected) Color.White else Color.White.copy(0.45f), fontSize = 13.sp,
                fontFamily = if (selected) montserratBold else montserratMedium)
        }
    }
}
