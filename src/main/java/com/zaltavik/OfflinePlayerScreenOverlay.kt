/*
 * Draws the control overlay for offline playback: a top bar with back, a cleaned-up title and
 * badges, a centre row with rewind, play/pause and forward, and a bottom seek bar with elapsed and
 * remaining time. The class keeps no state of its own. Every flag and position arrives as a
 * Compose state object held by the caller, so reads here recompose when the caller changes them,
 * and clicks write back into those same objects. Player commands go directly to activity.player,
 * and each one is skipped when that is null. The slider follows currentPosition until a drag sets
 * isSeeking, then shows seekPosition until release seeks the player and clears the flag.
 */
package com.zaltavik

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.common.Player

// ── Player Screen ─────────────────────────────────────────────────────────────
internal class OfflinePlayerScreenOverlay(
  private val activity: OfflinePlayerActivity,
  private val onBack: () -> Unit,
  private val subtitleLoaded: Boolean,
  private val movieTitle: String,
  private val montserratBold: FontFamily,
  private val montserratRegular: FontFamily,
  private val subtitleEnabled: MutableState<Boolean>,
  private val showControls: MutableState<Boolean>,
  private val showSubtitleSettings: MutableState<Boolean>,
  private val pulseScale: State<Float>,
  private val pulseAlpha: State<Float>,
  private val isPlaying: MutableState<Boolean>,
  private val isSeeking: MutableState<Boolean>,
  private val seekPosition: MutableFloatState,
  private val totalDuration: MutableLongState,
  private val currentPosition: MutableLongState,
) {
  /**
   * The operator form lets an instance be called like a composable function, taking an
   * AnimatedVisibilityScope argument.
   */
  @Composable
  operator fun invoke(it: AnimatedVisibilityScope) {
    // A full-size layer at 35% black dims the video behind all three control groups, and each
    // group places itself with align inside this box.
    Box(
      modifier = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = 0.35f)),
      contentAlignment = Alignment.TopStart,
    ) {
      // ── Top Bar ───────────────────────────────────────────────────────────
      Row(
        modifier = Modifier.fillMaxWidth()
          .align(Alignment.TopCenter)
          .background(PlayerColors.topGradient)
          .padding(
            horizontal = 20.dp,
            vertical = 14.dp,
          ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // Back button
        activity.GlassIconButton(onClick = onBack) {
          Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(18.dp),
            tint = Color.White.copy(alpha = 0.9f),
          )
        }
        Spacer(modifier = Modifier.width(14.dp))

        // Title + subtitle
        Column(
          modifier = Modifier.weight(1f),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start,
        ) {
          // Each listed extension is removed wherever it appears, not just at the end, and
          // underscores and hyphens become spaces, so "My_Movie-2.mkv" shows as "My Movie 2". The
          // replacements are case-sensitive, so ".MP4" is kept as is.
          val cleanTitle = movieTitle
            .replace(".mp4", "")
            .replace(".mkv", "")
            .replace(".avi", "")
            .replace(".webm", "")
            .replace("_", " ")
            .replace("-", " ")

          // The surrounding column takes the leftover width through weight(1f), so a long title is
          // cut with an ellipsis instead of pushing the badges out of the row.
          Text(
            text = cleanTitle,
            color = Color.White,
            fontSize = 15.sp,
            fontFamily = montserratBold,
            letterSpacing = 0.3.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
          )

          Spacer(modifier = Modifier.height(2.dp))

          Text(
            text = "Playing offline",
            color = PlayerColors.textTertiary,
            fontSize = 10.sp,
            fontFamily = montserratRegular,
            letterSpacing = 0.8.sp,
          )
        }

        // Premium badges
        if (subtitleLoaded) {
          // The CC and Settings badges are drawn only when subtitleLoaded is true. The value is
          // read during composition, so toggling it recomposes the badge with the new colour and
          // active state.
          val isSubOn = subtitleEnabled.value
          val subColor = if (isSubOn) PlayerColors.info else Color.Gray
          // One click flips subtitleEnabled and sets showControls to true.
          activity.PremiumBadge(
            label = "CC",
            icon = Icons.Default.ClosedCaption,
            color = subColor,
            isActive = isSubOn,
            onClick = {
              subtitleEnabled.value = !subtitleEnabled.value
              showControls.value = true
            },
          )
          Spacer(modifier = Modifier.width(8.dp))
          // In a single click this sets showSubtitleSettings to true and showControls to false,
          // the opposite of what the CC badge does to showControls.
          activity.PremiumBadge(
            label = "Settings",
            icon = Icons.Default.Tune,
            color = PlayerColors.accentWarm,
            isActive = true,
            onClick = {
              showSubtitleSettings.value = true
              showControls.value = false
            },
          )
          Spacer(modifier = Modifier.width(8.dp))
        }

        // Passes no onClick, so it is only a status label.
        activity.PremiumBadge(
          label = "Offline",
          icon = Icons.Default.DownloadDone,
          color = PlayerColors.success,
          isActive = true,
        )
      }

      // ── Center Controls ───────────────────────────────────────────────────
      Row(
        modifier = Modifier.align(Alignment.Center),
        horizontalArrangement = Arrangement.spacedBy(36.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // Rewind
        activity.GlassIconButton(size = 50.dp, {
          val p = activity.player
          // Jumps back 10,000 ms and clamps at zero, so at 4,000 ms it seeks to 0. With no player
          // nothing seeks, but showControls is still set below.
          p?.seekTo((p.currentPosition - 10_000).coerceAtLeast(0))
          showControls.value = true
        }) {
          Icon(
            imageVector = Icons.Default.FastRewind,
            contentDescription = "Rewind",
            modifier = Modifier.size(22.dp),
            tint = Color.White,
          )
        }

        // Play/Pause Icon (Premium Large Center Button)
        Box(contentAlignment = Alignment.Center) {
          // The pulsing ring is shown only while paused, behind the 68 dp button. The pulse values
          // are read inside the graphicsLayer block, so their animation updates the layer without
          // recomposing this code.
          if (!isPlaying.value) {
            Box(
              modifier = Modifier.size(88.dp)
                .graphicsLayer {
                  this.scaleX = pulseScale.value
                  this.scaleY = pulseScale.value
                  // The ring's opacity is halved, so a pulseAlpha of 0.8 draws at 0.4.
                  this.alpha = pulseAlpha.value * 0.5f
                }
                .background(PlayerColors.accent.copy(alpha = 0.15f), CircleShape),
            )
          }
          // The clip comes before background and clickable, so both the gradient and the click
          // area stay circular.
          Box(
            modifier = Modifier.size(68.dp)
              .clip(CircleShape)
              .background(
                Brush.radialGradient(
                  colors = listOf(
                    PlayerColors.accent.copy(alpha = 0.3f),
                    PlayerColors.accentDark.copy(alpha = 0.15f),
                  ),
                ),
              )
              .border(
                1.2f.dp,
                PlayerColors.accent.copy(alpha = 0.5f),
                CircleShape,
              )
              .clickable {
                val p = activity.player
                if (p != null) {
                  // When playback has ended, setting playWhenReady alone would not replay, so it
                  // first seeks back to the start.
                  if (p.playbackState == Player.STATE_ENDED) {
                    p.seekTo(0)
                    p.playWhenReady = true
                  } else {
                    // The toggle uses the player's own isPlaying instead of the isPlaying state,
                    // so it reflects the player's status at the moment of the click.
                    p.playWhenReady = !p.isPlaying
                  }
                }
                // Runs even when there is no player, keeping the controls requested after any tap.
                showControls.value = true
              },
            contentAlignment = Alignment.Center,
          ) {
            Icon(
              imageVector = if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
              contentDescription = if (isPlaying.value) "Pause" else "Play",
              modifier = Modifier.size(34.dp),
              tint = Color.White,
            )
          }
        }

        // Forward
        activity.GlassIconButton(size = 50.dp, {
          val p = activity.player
          // Jumps forward 10,000 ms and stops at the duration when it is known, so at 95,000 of
          // 100,000 ms it seeks to 100,000. If the duration is unset or not positive,
          // Long.MAX_VALUE leaves no upper clamp.
          p?.seekTo(
            (p.currentPosition + 10_000).coerceAtMost(
              if (p.duration > 0 && p.duration != C.TIME_UNSET) p.duration else Long.MAX_VALUE,
            ),
          )
          showControls.value = true
        }) {
          Icon(
            imageVector = Icons.Default.FastForward,
            contentDescription = "Forward",
            modifier = Modifier.size(22.dp),
            tint = Color.White,
          )
        }
      }

      // ── Bottom Seek Bar ───────────────────────────────────────────────────
      Column(

        modifier = Modifier.fillMaxWidth()
          .align(Alignment.BottomCenter)
          .background(
            PlayerColors.bottomGradient,
          )
          .padding(horizontal = 20.dp)
          .padding(bottom = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        // Time Row
        val posMs = if (isSeeking.value) {
          (seekPosition.floatValue * totalDuration.longValue).toLong()
        } else {
          currentPosition.longValue
        }
        // posMs above comes from the drag while isSeeking is true: a fraction of 0.25 over
        // 7,200,000 ms gives 1,800,000 ms. Otherwise it is the player position held in
        // currentPosition.
        val totalMs = totalDuration.longValue

        Row(
          modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 2.dp),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.Top,
        ) {
          Text(
            text = activity.formatDuration(posMs),
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 11.sp,
            fontFamily = montserratBold,
            letterSpacing = 0.5.sp,
          )
          // Clamped at zero so the label never shows a negative remaining time, for example when
          // totalMs is still 0 but the position has advanced.
          val remainingMs = (totalMs - posMs).coerceAtLeast(0)
          Text(
            text = "-${activity.formatDuration(remainingMs)}",
            color = PlayerColors.textTertiary,
            fontSize = 11.sp,
            fontFamily = montserratRegular,
            letterSpacing = 0.5.sp,
          )
        }

        Spacer(modifier = Modifier.height(2.dp))

        // Slider
        val sliderVal = if (isSeeking.value) {
          // While dragging, the slider shows the user's fraction and not the player's position, so
          // position updates cannot make the thumb jump.
          seekPosition.floatValue
        } else {
          // The position becomes a 0–1 fraction: 30,000 of 120,000 ms gives 0.25. A zero duration
          // yields 0 and avoids dividing by zero, and coerceIn holds a position past the end at 1.
          if (totalMs > 0) (currentPosition.longValue.toFloat() / totalMs).coerceIn(0f, 1f) else 0f
        }
        // onValueChange only records the fraction and marks a drag in progress. The single seek
        // happens in onValueChangeFinished, which multiplies the fraction by totalDuration and
        // clears isSeeking even when there is no player.
        Slider(
          value = sliderVal,
          onValueChange = { pos ->
            isSeeking.value = true
            seekPosition.floatValue = pos
            showControls.value = true
          },
          onValueChangeFinished = {
            val p = activity.player
            p?.seekTo((seekPosition.floatValue * totalDuration.longValue).toLong())
            isSeeking.value = false
          },
          modifier = Modifier.fillMaxWidth()
            .height(26.dp),
          colors = SliderDefaults.colors(
            thumbColor = PlayerColors.accent,
            activeTrackColor = PlayerColors.accent,
            inactiveTrackColor = Color.White.copy(alpha = 0.12f),
          ),
        )
      }
    }
  }
}
