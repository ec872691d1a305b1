/*
 * Draws one page of a movie hero carousel: a full-bleed backdrop, a dark vertical gradient, a
 * stack of animated glow layers, the title with info chips, a row of action buttons, and a
 * transparent tap area over the top 280 dp. The pager supplies the page index and its scope, which
 * pick the movie and give the swipe offset that scales, fades and shifts the page. A single
 * shimmer progress value from animationController is eased into pixel positions and combined with
 * two sine-based brightness factors, and those drive every glow layer. The glow layers are not
 * composed at all while animationController.isScrolling is true. The buttons only write to
 * MutableState objects owned by the caller (login dialog, favorites map, info dialog state) or
 * navigate through navController, so the dialogs themselves are shown elsewhere.
 */
package com.zaltavik

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.calculateCurrentOffsetForPage
import com.google.firebase.auth.FirebaseAuth
import com.zaltavik.components.EnhancedAsyncImage
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.util.AppTheme
import com.zaltavik.util.FavoriteItem
import com.zaltavik.util.FavoriteManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random

/**
 * Holds no state of its own: every constructor value is either read-only input or a MutableState
 * shared with the caller. The page's buttons write to those states to open dialogs and record
 * favorite changes, so the caller must observe them. Because invoke needs a PagerScope, it is
 * meant to be called from inside a pager's page content.
 */
class HeroBannerPage(
    private val movies: List<Movie>,
    private val favoriteStates: MutableState<Map<Int, Boolean>>,
    private val animationController: SharedAnimationController,
    private val theme: AppTheme,
    private val navController: NavController,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val showLoginDialog: MutableState<Boolean>,
    private val selectedMovie: MutableState<Movie?>,
    private val movieOverview: MutableState<String>,
    private val showInfoDialog: MutableState<Boolean>
) {
    /**
     * Composes the page for index page, reading the favorite map, the pager offset and the shared
     * shimmer progress on each recomposition. Children of the outer Box are drawn in declaration
     * order, so the image is at the bottom, the glow and text sit above it, and the tap area added
     * last is on top.
     */
    @OptIn(ExperimentalPagerApi::class)
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        // page must be a valid index into movies; an out-of-range page throws instead of
        // rendering.
        val movie = movies[page]
        // A movie with no entry in the map reads as not favorite, because null == true is false.
        val isFavorite = favoriteStates.value[movie.id] == true

        // The absolute value makes swipes to the left and to the right look the same: 0 means the
        // page is centered, and 1 means it is a full page away.
        val pageOffset = abs(pagerScope.calculateCurrentOffsetForPage(page))

        // Random viewer count, stable per movie
        val watchingCount = remember(movie.id) { Random.nextInt(500, 15000) }

        // The scale and alpha here apply to everything in the page, including the image and the
        // buttons.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // The page shrinks by 10% per page of offset. For example, an offset of 0.5
                    // gives a scale of 0.95 and an alpha of 0.85, and an offset of 1 gives 0.9 and
                    // 0.7.
                    val scale = 1f - (pageOffset * 0.1f)
                    scaleX = scale
                    scaleY = scale
                    // Fading is three times stronger than shrinking, so a neighboring page looks
                    // dimmer before it looks noticeably smaller.
                    alpha = 1f - (pageOffset * 0.3f)
                }
        ) {
            // Every glow layer below reads this one value, so all layers move and pulse together
            // rather than on separate clocks.
            val shimmerProgress = animationController.globalShimmer
            // Only these two colors follow the AppTheme; the rest of the palette below is fixed
            // whatever theme is active.
            val Primary = theme.primaryColor
            val Secondary = theme.accentColor
            val PremiumGold = Color(0xFFFFD700)
            val WarmWhite = Color(0xFFFFF8F0)
            val CosmicPurple = Color(0xFF7C3AED)
            val ElectricBlue = Color(0xFF3B82F6)
            val SoftPink = Color(0xFFE8A0BF)
            val ShimmerWhite = Color(0xFFFFFFFF)

            // Magnetic easing
            val magneticProgress = when {
                // The three branches ease in, move linearly, then ease out, and they meet at 0.3
                // and 0.7. For example, progress 0.15 gives (0.5)^2 * 0.3 = 0.075, progress 0.85
                // gives 0.7 + (1 - 0.5^2) * 0.3 = 0.925, and progress 1 gives exactly 1.
                shimmerProgress < 0.3f -> (shimmerProgress / 0.3f).pow(2) * 0.3f
                // In the middle band the eased value equals the raw progress, so the glow moves at
                // its fastest, constant speed there.
                shimmerProgress < 0.7f -> shimmerProgress
                else -> 0.7f + ((1 - (shimmerProgress - 0.7f) / 0.3f).let { 1 - it.pow(2) } * 0.3f)
            }

            // This is a pixel x coordinate, because the horizontalGradient startX and endX values
            // are in pixels. An eased value of 0.925 puts the glow center at 2220 px. The layers
            // that use it get narrower toward the line: ±1400, ±1000, ±650, ±400, ±300, then ±500
            // for the reflection.
            val shimmerPosition = magneticProgress * 2400f
            // This stays between 0.76 and 1.0 and makes 1.5 slow cycles over progress 0 to 1. At
            // progress 0.5 the sine is -1, which gives the minimum of 0.76.
            val waveIntensity = 0.88f + sin(shimmerProgress * PI.toFloat() * 3) * 0.12f
            // This stays between 0.90 and 1.0 and makes 8.5 cycles over the same range, giving a
            // fast flicker on top of the slow wave.
            val energyPulse = 0.95f + sin(shimmerProgress * PI.toFloat() * 17) * 0.05f

            // Hero image
            EnhancedAsyncImage(
                posterPath = movie.backdropPath,
                title = movie.title,
                modifier = Modifier.fillMaxSize(),
                isOriginal = true
            )

            // Gradient overlay
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0.3f),
                                Color.Transparent,
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.7f),
                                Color.Black.copy(alpha = 0.95f),
                                Color.Black
                            )
                        )
                    )
            )

            // While the pager is scrolling, every glow layer and sparkle leaves composition, and
            // only the image, text and buttons remain drawn.
            if (!animationController.isScrolling) {

                // ✨ NEBULA - Gradient cloud
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(50.dp)
                        .offset(y = (-82).dp)
                        .blur(28.dp)
                        .graphicsLayer {
                            // Alpha rises with progress and is scaled by the slow wave. For
                            // example, at progress 0.5 it is 0.5 * 0.6 * 0.76 = 0.228. The clamp
                            // keeps it at or below 1.
                            alpha = (shimmerProgress * 0.6f * waveIntensity).coerceAtMost(1f)
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    CosmicPurple.copy(alpha = 0.08f),
                                    Primary.copy(alpha = 0.12f),
                                    PremiumGold.copy(alpha = 0.06f),
                                    Secondary.copy(alpha = 0.1f),
                                    ElectricBlue.copy(alpha = 0.08f),
                                    Color.Transparent
                                ),
                                startX = shimmerPosition - 1400f,
                                endX = shimmerPosition + 1400f
                            )
                        )
                )

                // ✨ PLASMA GLOW (Middle layer)
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(24.dp)
                        .offset(y = (-93).dp)
                        .blur(16.dp)
                        .graphicsLayer {
                            // This uses the same scheme as the nebula with a larger factor, so
                            // this narrower band reaches a higher alpha than the cloud around it.
                            alpha = (shimmerProgress * 0.75f * waveIntensity).coerceAtMost(1f)
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Transparent,
                                    SoftPink.copy(alpha = 0.2f),
                                    Primary.copy(alpha = 0.3f),
                                    PremiumGold.copy(alpha = 0.15f),
                                    WarmWhite.copy(alpha = 0.25f),
                                    PremiumGold.copy(alpha = 0.15f),
                                    Secondary.copy(alpha = 0.3f),
                                    ElectricBlue.copy(alpha = 0.2f),
                                    Color.Transparent,
                                    Color.Transparent
                                ),
                                startX = shimmerPosition - 1000f,
                                endX = shimmerPosition + 1000f
                            )
                        )
                )

                // ✨ ENERGY CORE (Mid layer)
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(12.dp)
                        .offset(y = (-98).dp)
                        .blur(8.dp)
                        .graphicsLayer {
                            // This layer uses the fast energyPulse instead of the slow wave, so
                            // the core flickers while the outer layers breathe.
                            alpha = (shimmerProgress * 0.85f * energyPulse).coerceAtMost(1f)
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Primary.copy(alpha = 0.45f),
                                    PremiumGold.copy(alpha = 0.35f),
                                    WarmWhite.copy(alpha = 0.5f),
                                    PremiumGold.copy(alpha = 0.35f),
                                    Secondary.copy(alpha = 0.45f),
                                    Color.Transparent
                                ),
                                startX = shimmerPosition - 650f,
                                endX = shimmerPosition + 650f
                            )
                        )
                )

                // ✨ PREMIUM GOLD LINE
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(6.dp)
                        .offset(y = (-101).dp)
                        .blur(4.dp)
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Primary.copy(alpha = shimmerProgress * 0.65f),
                                    WarmWhite.copy(alpha = (shimmerProgress * 0.8f).coerceAtMost(1f)),
                                    ShimmerWhite.copy(alpha = (shimmerProgress * 0.9f).coerceAtMost(1f)),
                                    WarmWhite.copy(alpha = (shimmerProgress * 0.8f).coerceAtMost(1f)),
                                    Secondary.copy(alpha = shimmerProgress * 0.65f),
                                    Color.Transparent
                                ),
                                startX = shimmerPosition - 400f,
                                endX = shimmerPosition + 400f
                            )
                        )
                )

                // ✨ CORE LINE
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(1.dp)
                        .offset(y = (-102).dp)
                        .graphicsLayer {
                            // The 1.1 factor can push alpha above 1 near the end of the sweep. At
                            // progress 1, energyPulse is 0.95 (since sin(17π) is 0), giving 1.045,
                            // which the clamp cuts to 1.
                            alpha = (shimmerProgress * 1.1f * energyPulse).coerceAtMost(1f)
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Transparent,
                                    Color.Transparent,
                                    Primary.copy(alpha = 0.7f),
                                    PremiumGold.copy(alpha = 0.85f),
                                    ShimmerWhite,
                                    ShimmerWhite,
                                    PremiumGold.copy(alpha = 0.85f),
                                    Secondary.copy(alpha = 0.7f),
                                    Color.Transparent,
                                    Color.Transparent,
                                    Color.Transparent
                                ),
                                startX = shimmerPosition - 300f,
                                endX = shimmerPosition + 300f
                            )
                        )
                )

                // Because the multiplier is 2700 instead of 2400, the white hot spot runs ahead of
                // the main glow, and the gap grows with progress: 150 px when the eased value is
                // 0.5 and 300 px when it is 1.
                val hotCorePosition = magneticProgress * 2700f

                // ✨ HOT WHITE CORE
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(2.dp)
                        .offset(y = (-102).dp)
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    ShimmerWhite.copy(alpha = (shimmerProgress * 1.4f * energyPulse).coerceAtMost(1f)),
                                    Color.Transparent
                                ),
                                startX = hotCorePosition - 50f,
                                endX = hotCorePosition + 50f
                            )
                        )
                )

                // ✨ MICRO GLOW
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(8.dp)
                        .offset(y = (-102).dp)
                        .blur(6.dp)
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    PremiumGold.copy(alpha = (shimmerProgress * 0.7f).coerceAtMost(1f)),
                                    ShimmerWhite.copy(alpha = (shimmerProgress * 0.5f).coerceAtMost(1f)),
                                    Color.Transparent
                                ),
                                startX = hotCorePosition - 120f,
                                endX = hotCorePosition + 120f
                            )
                        )
                )

                // With a multiplier of 2000, the aurora lags behind the main glow: 1000 px against
                // 1200 px when the eased value is 0.5.
                val auroraPosition = magneticProgress * 2000f

                // ✨ AURORA WAVE
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(4.dp)
                        .offset(y = (-101).dp)
                        .blur(6.dp)
                        .graphicsLayer {
                            // The gradient span runs from 800 px before auroraPosition to 200 px
                            // after it, and its colored stops fill only the first half of that
                            // span. The tint therefore trails to the left of auroraPosition
                            // instead of being centered on it.
                            alpha = (shimmerProgress * 0.5f * waveIntensity).coerceAtMost(1f)
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    SoftPink.copy(alpha = 0.25f),
                                    PremiumGold.copy(alpha = 0.35f),
                                    Primary.copy(alpha = 0.2f),
                                    Color.Transparent,
                                    Color.Transparent,
                                    Color.Transparent
                                ),
                                startX = auroraPosition - 800f,
                                endX = auroraPosition + 200f
                            )
                        )
                )

                // ✨ REFLECTION RUSH
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(14.dp)
                        .offset(y = (-88).dp)
                        .blur(10.dp)
                        .graphicsLayer {
                            // This uses the slow wave with the smallest factor of the wide layers,
                            // so the reflection below the line stays faint.
                            alpha = (shimmerProgress * 0.35f * waveIntensity).coerceAtMost(1f)
                            // The 14 dp box is squashed to about 8.4 dp around its own center
                            // after layout, so it does not change where neighboring layers are
                            // placed.
                            scaleY = 0.6f
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Primary.copy(alpha = 0.15f),
                                    WarmWhite.copy(alpha = 0.1f),
                                    PremiumGold.copy(alpha = 0.08f),
                                    Secondary.copy(alpha = 0.15f),
                                    Color.Transparent
                                ),
                                startX = shimmerPosition - 500f,
                                endX = shimmerPosition + 500f
                            )
                        )
                )

                // ✨ SPARKLES - flash when the shimmer passes fixed points
                val sparklePositions = remember { listOf(0.15f, 0.32f, 0.48f, 0.67f, 0.83f, 0.91f) }
                // Each sparkle is composed only while progress is within 0.05 of its position. The
                // windows around 0.83 and 0.91 overlap between 0.86 and 0.88, so two sparkles can
                // show at once there.
                sparklePositions.forEach { position ->
                    if (shimmerProgress > position - 0.05f && shimmerProgress < position + 0.05f) {
                        // Intensity falls linearly from 1 at the exact position to 0 at the edge
                        // of the window. For example, with position 0.32 and progress 0.34, the
                        // distance 0.02 divided by 0.05 is 0.4, so intensity is 0.6.
                        val intensity = (1f - abs(shimmerProgress - position) / 0.05f).coerceIn(0f, 1f)
                        // The x offset spreads the sparkles about the center: position 0.32 gives
                        // (0.32 - 0.5) * 380 = -68.4 dp, left of center. The y offset of -102 dp
                        // puts them on the core line.
                        Box(
                            modifier = Modifier
                                .size(4.dp)
                                .align(Alignment.BottomCenter)
                                .offset(x = ((position - 0.5f) * 380).dp, y = (-102).dp)
                                .blur(1.dp)
                                .graphicsLayer {
                                    // A sparkle at the edge of its window has zero alpha, so it
                                    // fades in and out instead of popping.
                                    alpha = energyPulse * intensity
                                    // The sparkle makes one full turn as progress goes from 0 to
                                    // 1; for example, progress 0.25 gives 90 degrees.
                                    rotationZ = shimmerProgress * 360f
                                    // The scale ranges from 0.5 at the window edge to 1.3 at the
                                    // center. With intensity 0.6 it is 0.98.
                                    val scale = intensity * 0.8f + 0.5f
                                    scaleX = scale
                                    scaleY = scale
                                }
                                .background(
                                    Brush.radialGradient(
                                        colors = listOf(
                                            ShimmerWhite,
                                            PremiumGold.copy(alpha = 0.6f),
                                            Color.Transparent
                                        )
                                    )
                                )
                        )
                    }
                }

                // ✨ LIGHT FLASH
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(30.dp)
                        .offset(y = (-120).dp)
                        .blur(12.dp)
                        .graphicsLayer { alpha = (shimmerProgress * 0.2f * waveIntensity).coerceAtMost(1f) }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Transparent,
                                    WarmWhite.copy(alpha = 0.08f),
                                    PremiumGold.copy(alpha = 0.12f),
                                    ShimmerWhite.copy(alpha = 0.1f),
                                    WarmWhite.copy(alpha = 0.08f),
                                    Color.Transparent,
                                    Color.Transparent
                                ),
                                startX = shimmerPosition - 300f,
                                endX = shimmerPosition + 300f
                            )
                        )
                )
            }

            // Content Section
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 24.dp, end = 24.dp, bottom = 110.dp)
            ) {
                // Title
                Text(
                    text = movie.title,
                    color = Color.White,
                    fontSize = 32.sp,
                    fontFamily = montserratBold,
                    lineHeight = 38.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .graphicsLayer {
                            // The title lags the page by up to 50 px for a parallax effect.
                            // Because pageOffset is absolute, the title always shifts left,
                            // whichever way the user swipes. An offset of 0.4 gives -20 px.
                            val offset = pageOffset * -50f
                            translationX = offset
                        }
                )

                Spacer(modifier = Modifier.height(10.dp))

                // Info Row
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.horizontalScroll(rememberScrollState())
                ) {
                    // Rating
                    OptimizedGlowingChip(
                        text = if (movie.rating > 0) String.format("%.1f", movie.rating) else "N/A",
                        gradient = listOf(Color(0xFFFFD700), Color(0xFFFFA500)),
                        textColor = Color.Black,
                        icon = Icons.Default.Star
                    )

                    // 4K
                    OptimizedGlowingChip(
                        text = "4K",
                        gradient = listOf(theme.primaryColor, theme.accentColor),
                        textColor = Color.White
                    )

                    // Live Badge
                    OptimizedLiveBadge()

                    // Watching
                    OptimizedWatchingBadge(formatWithK(watchingCount))
                }
            }

            // Action Buttons
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 35.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // This toggles the favorite, but only for a signed-in FirebaseAuth user. A
                // signed-out tap just raises the login flag and leaves both FavoriteManager and
                // the map untouched.
                OptimizedIconButton(
                    icon = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    contentDescription = "Favorite",
                    tint = if (isFavorite) Color(0xFFFF6B6B) else Color.White,
                    onClick = {
                        val auth = FirebaseAuth.getInstance()
                        if (auth.currentUser == null) {
                            // The caller is expected to observe this flag and show the login
                            // dialog; nothing is shown here.
                            showLoginDialog.value = true
                        } else {
                            // The new state is worked out from isFavorite as it was read at
                            // composition. A second tap before recomposition would repeat the same
                            // change instead of undoing it.
                            val newState = !isFavorite
                            // Adding builds a FavoriteItem from the movie's id, title and poster
                            // path. Removing needs only the id.
                            if (newState) {
                                // isMovie takes the movie's own flag.
                                FavoriteManager.saveFavorite(
                                    FavoriteItem(
                                        id = movie.id,
                                        title = movie.title,
                                        posterPath = movie.posterPath,
                                        isMovie = movie.isMovie
                                    )
                                )
                                // The toast is shown right after saveFavorite returns; it does not
                                // wait for any result.
                                Toast.makeText(context, "Added to Favorites", Toast.LENGTH_SHORT).show()
                            } else {
                                FavoriteManager.removeFavorite(movie.id)
                                Toast.makeText(context, "Removed from Favorites", Toast.LENGTH_SHORT).show()
                            }
                            // A fresh map is built and assigned because MutableState notices new
                            // assignments, not changes made inside the map it already holds.
                            // Mutating the old map in place would leave the icon unchanged.
                            val updated = favoriteStates.value.toMutableMap()
                            updated[movie.id] = newState
                            // Every other page that reads the same favoriteStates recomposes with
                            // the new value as well.
                            favoriteStates.value = updated
                        }
                    }
                )

                // Watch Button
                OptimizedWatchButton(
                    onClick = { navController.navigate("movieDetail/${movie.id}") },
                    theme = theme
                )

                // Info Button
                OptimizedIconButton(
                    icon = Icons.Outlined.Info,
                    contentDescription = "Info",
                    tint = Color.White,
                    onClick = {
                        selectedMovie.value = movie
                        movieOverview.value = if (movie.overview.isNotEmpty()) movie.overview else "Loading..."
                        if (movie.overview.isEmpty()) {
                            // The loader is started only when the movie has no overview. It
                            // receives the same movieOverview state, so the dialog shows
                            // "Loading..." until that state is replaced. The flag that opens the
                            // dialog is set after both states, so the dialog never opens without a
                            // selected movie.
                            coroutineScope.launch { loadMovieOverview(movie, movieOverview) }
                        }
                        showInfoDialog.value = true
                    }
                )
            }

            // Click overlay
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .height(280.dp)
                    .clickable { navController.navigate("movieDetail/${movie.id}") }
            )
        }
    }
}
