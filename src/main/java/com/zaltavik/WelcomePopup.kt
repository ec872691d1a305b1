/*
 * Shows a transient greeting card near the top of the screen. PremiumWelcomePopup owns two
 * animated values, alpha and vertical offset, and one LaunchedEffect drives both. The fade-in and
 * the slide run together, then the card holds for three seconds, fades out and calls onDismiss.
 * WelcomePopup only builds the greeting and the subtitle text.
 */
package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope

/** Greets [username] with [PremiumWelcomePopup]. */
@Composable
fun WelcomePopup(username: String, onDismiss: () -> Unit) =
    PremiumWelcomePopup("Welcome back, $username! 👋", onDismiss, "Enjoy your movies and series.")

/**
 * A card that slides in at the top showing [message] (and [subtitle]), stays a few seconds, fades
 * out and then calls [onDismiss]; a tap dismisses it at once.
 */
@Composable
fun PremiumWelcomePopup(message: String, onDismiss: () -> Unit, subtitle: String? = null) {
    // The card starts invisible and 100 dp above its resting place, since the offset value is
    // applied as dp.
    val alpha = remember { mutableFloatStateOf(0f) }
    val offsetY = remember { mutableFloatStateOf(-100f) }
    // The effect is keyed on Unit, so the sequence runs once each time the popup enters the
    // composition.
    LaunchedEffect(Unit) {
        // coroutineScope returns only after both launched animations finish, so the three-second
        // hold starts once the card has arrived.
        coroutineScope {
            launch { AlphaFadeInAnimation(alpha)() }
            launch { OffsetYSpringAnimation(offsetY)() }
        }
        delay(3000)
        AlphaFadeOutAnimation(alpha)()
        // This call also happens after a tap has already called onDismiss, as long as the popup is
        // still composed by then.
        onDismiss()
    }
    Box(Modifier.fillMaxSize().padding(top = 48.dp, start = 16.dp, end = 16.dp), contentAlignment = Alignment.TopCenter) {
        // Modifier order matters here. offset and alpha move and fade the whole card, and
        // clickable comes before padding, so the padded area is tappable too.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = offsetY.floatValue.dp)
                .alpha(alpha.floatValue)
                .background(StreamifyColors.BgElevated, RoundedCornerShape(16.dp))
                .clickable { onDismiss() }
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(message, color = Color.White, fontSize = 16.sp, fontFamily = montserratBold)
            if (subtitle != null) Text(subtitle, color = StreamifyColors.TextSecondary, fontSize = 13.sp, fontFamily = montserratRegular)
        }
    }
}
