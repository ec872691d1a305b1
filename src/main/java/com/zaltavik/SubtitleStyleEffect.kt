/*
 * Applies the current subtitle settings to the SubtitleView inside the PlayerView each time the
 * enabled flag or the settings value changes. The view reference is read only when the effect runs
 * and is not one of its keys. If it is null then, or the view has no subtitle view, nothing is
 * applied until one of the keys changes again.
 */
package com.zaltavik

import android.util.TypedValue
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.media3.ui.PlayerView

/**
 * ═════════════════════════════════════════════════════════════════════════════
 *  SubtitleStyleEffect
 * ═════════════════════════════════════════════════════════════════════════════
 *
 * Applies the subtitle visibility, caption style, text size and vertical
 * position to the PlayerView's built-in SubtitleView.
 */
@Composable
fun SubtitleStyleEffect(
    playerViewRef: MutableState<PlayerView?>,
    activity: OfflinePlayerActivity,
    isSubtitleEnabled: MutableState<Boolean>,
    subtitleSettings: MutableState<SubtitleSettings>,
) {
    LaunchedEffect(isSubtitleEnabled.value, subtitleSettings.value) {
        val view = playerViewRef.value
        view?.subtitleView?.let { stv ->
            if (!isSubtitleEnabled.value) {
                // INVISIBLE keeps the view's layout space. Re-enabling goes through the else
                // branch, which sets the style again.
                stv.visibility = View.INVISIBLE
            } else {
                stv.visibility = View.VISIBLE
                stv.setStyle(activity.buildCaptionStyle(subtitleSettings.value))
                stv.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSettings.value.fontSize)
                // Scales the fraction linearly from 18 → 0.0533. For example, a fontSize of 24
                // gives 24 / 18 × 0.0533 ≈ 0.0711.
                stv.setFractionalTextSize(subtitleSettings.value.fontSize / 18f * 0.0533f)
                // Fall back to 720px when the view has not been laid out yet
                val viewHeight = view.height.takeIf { it > 0 } ?: 720
                // Bottom padding lifts the subtitles. A verticalPosition of 1 gives 0px, 0.5 at
                // 720px gives 126px, and 0 at 720px gives 252px, so larger values sit lower.
                stv.setPadding(
                    0, 0, 0,
                    ((1f - subtitleSettings.value.verticalPosition) * viewHeight * 0.35f).toInt()
                )
            }
        }
    }
}
