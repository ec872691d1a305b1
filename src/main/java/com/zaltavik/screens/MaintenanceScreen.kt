/*
 * Draws a full-screen notice centred on a near-black background: a Build icon tinted with
 * [primaryColor], a fixed title, and the caller's message in [secondaryColor]. It has no buttons
 * or callbacks, so nothing on it lets the user leave.
 */
package com.zaltavik.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular

/** The app stays on this screen while the `Maintenance` node is active; shows its [message]. */
@Composable
fun MaintenanceScreen(
    message: String,
    primaryColor: Color = Color(0xFFE50914),
    secondaryColor: Color = Color(0xFFB3B3B3)
) {
    // Padding is applied after background, so the 32dp inset sits inside the dark fill and the
    // whole screen stays dark.
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A)).padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // contentDescription is null, so accessibility services skip the icon and read only the
        // two texts.
        Icon(Icons.Filled.Build, contentDescription = null, tint = primaryColor, modifier = Modifier.size(64.dp))
        Spacer(Modifier.height(20.dp))
        Text("Under Maintenance", color = Color.White, fontSize = 20.sp, fontFamily = montserratBold)
        Spacer(Modifier.height(8.dp))
        // TextAlign.Center matters once the message wraps to several lines; the Column already
        // centres the text block as a whole.
        Text(message, color = secondaryColor, fontSize = 14.sp, fontFamily = montserratRegular, textAlign = TextAlign.Center)
    }
}
