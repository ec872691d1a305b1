/*
 * Shows a modal card congratulating the user on a badge, drawn in the badge's own colour. The
 * optional icon, the title, the badge name and the button sit in one centred column. Both the
 * button and any dismiss request from the dialog call the same onDismiss, so the caller alone
 * decides when the popup stops showing.
 */
package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular
import com.zaltavik.util.UserBadge

/** Celebrates a badge the user was just given, in the badge's colour. */
@Composable
fun BadgeCelebrationPopup(badge: UserBadge, onDismiss: () -> Unit) {
    // parseColor throws on a string it cannot read, such as an empty or malformed value;
    // runCatching turns that into the fixed magenta fallback instead of a crash.
    val color = runCatching { Color(android.graphics.Color.parseColor(badge.color)) }.getOrDefault(Color(0xFFE040FB))
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().background(StreamifyColors.BgCard, RoundedCornerShape(20.dp)).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // A blank icon is skipped so no empty 48sp line takes up space.
            if (badge.icon.isNotBlank()) Text(badge.icon, fontSize = 48.sp)
            Text("New Badge Unlocked! 🎉", color = color, fontSize = 20.sp, fontFamily = montserratBold)
            Text(
                "You earned the “${badge.name}” badge.",
                color = Color.White, fontSize = 15.sp, fontFamily = montserratRegular, textAlign = TextAlign.Center
            )
            Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = color)) {
                Text("Awesome!", fontFamily = montserratBold)
            }
        }
    }
}
