/*
 * Picks a Material 3 colour scheme and wraps the caller's content in MaterialTheme with that
 * scheme and the shared Typography. Dark mode follows the system setting by default, and
 * wallpaper-based dynamic colour stays off unless the caller passes dynamicColor = true.
 */
package com.zaltavik.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Roles not set here keep the darkColorScheme defaults; the brand values come from
 * StreamifyColors.
 */
private val DarkColorScheme = darkColorScheme(
    primary    = StreamifyColors.Primary,
    onPrimary  = Color.White,
    secondary  = StreamifyColors.AccentPink,
    onSecondary = Color.White,
    tertiary   = StreamifyColors.AccentCyan,
    onTertiary = Color.White,
    background = StreamifyColors.BgPrimary,
    onBackground = StreamifyColors.TextPrimary,
    surface    = StreamifyColors.BgSecondary,
    onSurface  = StreamifyColors.TextPrimary
)

/**
 * Only the three accent roles are overridden, so background and surface keep the Material light
 * defaults rather than the dark Streamify backgrounds.
 */
private val LightColorScheme = lightColorScheme(
    primary    = StreamifyColors.Primary,
    secondary  = StreamifyColors.AccentPink,
    tertiary   = StreamifyColors.AccentCyan
)

@Composable
fun ZaltaVikTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Branches are checked in order: dynamic colour applies only when it is requested and the
    // device runs Android 12 (API 31) or later. Otherwise, darkTheme chooses between the two fixed
    // schemes. For example, dynamicColor=true with darkTheme=true on API 30 yields
    // DarkColorScheme.
    val colorScheme: ColorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
