/*
 * Holds fixed pieces of Compose UI as lambda fields, grouped into nested objects by the screen or
 * activity they serve. Each lambda is created once, when its object is first accessed. The same
 * instance can then be passed as slot content on every recomposition instead of building a new
 * lambda each time. None of them takes parameters; text, icon, size and colour are all fixed
 * inside. The receiver type controls where each one fits: plain lambdas fit any slot, RowScope
 * lambdas fit row-scoped slots such as Material3 button content, and the AnimatedVisibilityScope
 * lambda fits AnimatedVisibility content.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular

object ComposableSingletons {

    /**
     * Title, icon, body and button labels for login prompts, all in white or LightGold on
     * Montserrat faces.
     */
    object MoviesScreenKt {
        /**
         * The headlineSmall style is copied with montserratBold swapped in. The explicit 20.sp
         * then overrides the style's own font size, because Text gives its direct parameters
         * priority over style.
         */
        internal val loginDialogTitle: @Composable () -> Unit = {
            Text(
                text = "One Step Ahead",
                color = LightGold,
                style = MaterialTheme.typography.headlineSmall.copy(fontFamily = montserratBold),
                fontSize = 20.sp
            )
        }
        /**
         * At 56dp this icon is the largest in the file. Its LightGold tint is kept at 90% alpha.
         */
        internal val loginDialogIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = "Login Required",
                modifier = Modifier.size(56.dp),
                tint = LightGold.copy(alpha = 0.9f)
            )
        }
        /**
         * The fontFamily and fontWeight passed here override those in headlineSmall, so the style
         * only supplies the remaining attributes.
         */
        internal val loginToWatchTitle: @Composable () -> Unit = {
            Text(
                text = "Login to Watch!",
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
                fontFamily = montserratBold,
                fontWeight = FontWeight.Bold,
                fontSize = 22.sp
            )
        }
        internal val loginToWatchText: @Composable () -> Unit = {
            Text(
                text = "Login now to watch movies without ads",
                color = Color.White.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodyMedium,
                fontFamily = montserratRegular,
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
        /**
         * The RowScope receiver lets this be passed straight into a row-scoped slot. The padding
         * adds 8dp on each side and 4dp above and below the label.
         */
        internal val closeText: @Composable RowScope.() -> Unit = {
            Text(
                text = "Close",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color.White,
                fontFamily = montserratBold,
                letterSpacing = 0.5.sp
            )
        }
        internal val loginNowText: @Composable RowScope.() -> Unit = {
            Text(
                text = "Login Now",
                color = Color.White,
                fontFamily = montserratBold
            )
        }
        /**
         * Drawn at 70% white, so it shows dimmer than the full-white loginNowText label.
         */
        internal val cancelText: @Composable RowScope.() -> Unit = {
            Text(
                text = "Cancel",
                color = Color.White.copy(alpha = 0.7f),
                fontFamily = montserratRegular
            )
        }
        internal val loginDialogText: @Composable () -> Unit = {
            Text(
                text = "Please login to manage your favorites and unlock premium features.",
                color = Color.White.copy(alpha = 0.9f),
                fontFamily = montserratRegular,
                lineHeight = 20.sp
            )
        }
    }

    /**
     * Player control icons, all tinted white. Sizes vary by role: 14dp close, 18dp back, 24dp for
     * the two seek buttons.
     */
    object OfflinePlayerActivityKt {
        internal val backIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = "Back",
                modifier = Modifier.size(18.dp),
                tint = Color.White
            )
        }
        /**
         * The Replay10 and Forward10 glyphs show a 10 on the icon.
         */
        internal val rewindIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.Replay10,
                contentDescription = "Rewind",
                modifier = Modifier.size(24.dp),
                tint = Color.White
            )
        }
        internal val forwardIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.Forward10,
                contentDescription = "Forward",
                modifier = Modifier.size(24.dp),
                tint = Color.White
            )
        }
        internal val closeIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Close",
                modifier = Modifier.size(14.dp),
                tint = Color.White
            )
        }
    }

    object PlayerActivityKt {
        /**
         * The AnimatedVisibilityScope receiver allows this only inside AnimatedVisibility content.
         * The lambda itself ignores that scope and only calls PinchToZoomHint.
         */
        internal val pinchToZoomHint: @Composable AnimatedVisibilityScope.() -> Unit = {
            PinchToZoomHint()
        }
    }
}
