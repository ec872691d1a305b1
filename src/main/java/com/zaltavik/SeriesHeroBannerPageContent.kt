/*
 * Renders one page of a horizontally paged series banner: backdrop image, a darkening gradient, an
 * animated band of light above the info area, the title with badges, and three action buttons. An
 * instance is built once with the series list and with state holders owned by the caller, then
 * invoked for each page with the pager scope and page index. The pager's page offset drives the
 * card's scale, fade and title shift, while the shared animation controller's shimmer fraction and
 * scrolling flag drive the light layers. Taps go to private handlers that write back into the
 * caller's state (favorites map, login and info dialog flags, selected series, overview text) or
 * start the detail activity.
 */
package com.zaltavik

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
import com.google.accompanist.pager.calculateCurrentOffsetForPage
import kotlinx.coroutines.launch

/**
 * Apart from the list, theme, context, controller and scope, every constructor parameter is a
 * MutableState owned by the caller; this class only reads or assigns its value, so the caller's
 * dialogs react to what the handlers set. Each page index passed in must be within the list, or
 * the list lookup throws IndexOutOfBoundsException.
 */
internal class SeriesHeroBannerPageContent(
    private val series: List<com.zaltavik.Movie>,
    private val favoriteStates: androidx.compose.runtime.MutableState<Map<Int, Boolean>>,
    private val animationController: com.zaltavik.SharedAnimationController,
    private val theme: com.zaltavik.util.AppTheme,
    private val context: android.content.Context,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val showLoginDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedSeries: androidx.compose.runtime.MutableState<com.zaltavik.Movie?>,
    private val seriesOverview: androidx.compose.runtime.MutableState<String>,
    private val showInfoDialog: androidx.compose.runtime.MutableState<Boolean>,
) {
    /**
     * Declared as operator invoke so the instance is called like a composable function; with(page)
     * puts the PagerScope in scope, which calculateCurrentOffsetForPage needs as its receiver.
     */
    @Composable
    operator fun invoke(page: com.google.accompanist.pager.PagerScope, pageIndex: Int) { with(page) {
        // Shadows the list property: from here on, series means this page's Movie, both in the
        // layout and in every click lambda that captures it.
        val series = series[pageIndex]
        // A missing key and a stored false both count as not favorite, since only a stored true
        // compares equal to true.
        val isFavorite = favoriteStates.value[series.id] == true
        // The signed offset is 0 when this page is centred and nears 1 as it moves a full page
        // away; abs makes both swipe directions look the same, so -0.4 and 0.4 both give 0.4.
        val pageOffset = Math.abs(calculateCurrentOffsetForPage(pageIndex))

        // Random watching number for this card
        val watchingCount = remember(series.id) {
            // nextInt excludes its upper bound, so the count runs from 500 to 11999; keyed on the
            // series id, it stays fixed across recompositions and is drawn again only when the id
            // changes or the page leaves composition.
            kotlin.random.Random.nextInt(500, 12000)
        }

        // Parallax and scale effects
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // At pageOffset 0.5 the card scales to 0.95 and fades to alpha 0.85; a full
                    // page away it is at 0.9 and 0.7.
                    val scale = 1f - (pageOffset * 0.1f)
                    scaleX = scale
                    scaleY = scale
                    alpha = 1f - (pageOffset * 0.3f)
                }
        ) {
            // Premium image rendering with enhanced quality
            com.zaltavik.components.EnhancedAsyncImage(
                posterPath = series.backdropPath,
                title = series.title,
                modifier = Modifier.fillMaxSize(),
                isOriginal = true
            )

            // Multi-layer gradient overlay for depth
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

            // Shimmer border layers: drawn below the text and buttons,
            // driven by the shared global animation
            val animatedFraction = animationController.globalShimmer

            // The theme's two colors start and end most band gradients, so the light follows the
            // app theme; the fixed colors below fill the middle stops.
            val primary = theme.primaryColor
            val accent = theme.accentColor
            val gold = androidx.compose.ui.graphics.Color(0xFFFFD700)
            val cream = androidx.compose.ui.graphics.Color(0xFFFFF8F0)
            val purple = androidx.compose.ui.graphics.Color(0xFF7C3AED)
            val cyan = androidx.compose.ui.graphics.Color(0xFF3B82F6)
            val lavender = androidx.compose.ui.graphics.Color(0xFFE8A0BF)
            val white = androidx.compose.ui.graphics.Color.White

            // Flow: Fade In -> Speed Up -> Fade Out
            val shimmerIntensity = if (animatedFraction < 0.3f) {
                // Fade in
                (animatedFraction / 0.3f).let { it * it } * 0.3f
            } else if (animatedFraction < 0.7f) {
                // Core speed phase
                animatedFraction
            } else {
                // Ease-out towards the end of the cycle
                val fadeProgress = 1f - (animatedFraction - 0.7f) / 0.3f
                (1f - fadeProgress * fadeProgress) * 0.3f + 0.7f
            }

            // shimmerIntensity joins up at both phase borders: at fraction 0.3 the fade-in gives
            // 1² × 0.3 = 0.3 and the core phase gives 0.3; at 0.7 the ease-out gives (1 − 1) × 0.3
            // + 0.7 = 0.7; at 0.85 it gives (1 − 0.25) × 0.3 + 0.7 = 0.925, and at 1 it reaches 1.
            // For a fraction from 0 to 1 the intensity thus rises steadily from 0 to 1, slowest at
            // the start.
            val sweepWidth = 2400f
            // Gradient x positions are in pixels, so the band centre travels from 0 to 2400 px per
            // cycle whatever the screen width; intensity 0.5, for example, puts it at 1200 px, and
            // each layer below spans a fixed width around that point.
            val shimmerPos = shimmerIntensity * sweepWidth
            // phase runs from 0 to π as the fraction goes from 0 to 1, so each sine below
            // completes a whole number of half-waves per cycle: 3 for pulse and 17 for flicker.
            val phase = kotlin.math.PI.toFloat() * animatedFraction
            // pulse stays between 0.76 and 1.0; at fraction 0.5, sin(1.5π) = −1 gives its low of
            // 0.76, so the outer glows dim in mid-cycle.
            val pulse = 0.88f + (kotlin.math.sin(phase * 3f) * 0.12f)
            // flicker stays between 0.9 and 1.0 and changes far faster than pulse; at fraction
            // 0.5, sin(8.5π) = 1 gives 1.0.
            val flicker = 0.95f + (kotlin.math.sin(17f * phase) * 0.05f)

            // Every light layer sits inside this check, so while the controller reports scrolling
            // none of them is composed and only the image, overlay, text and buttons remain. Box
            // draws its children in order, so these layers come after the gradient overlay and
            // before the info column and buttons, which paint over them.
            if (!animationController.isScrolling) {
                // Wide ambient glow
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(50.dp)
                        .offset(y = (-82).dp)
                        .blur(28.dp)
                        .graphicsLayer {
                            // Each band's alpha is scaled by the fraction, so the light is
                            // invisible at the start of a cycle and strongest near its end; here
                            // the peak is 0.6 × 1 = 0.6, so for fractions up to 1 the clamp has no
                            // effect. This 50 dp band, lifted 82 dp, spans 82 to 132 dp above the
                            // bottom edge.
                            alpha = (animatedFraction * 0.6f * pulse).coerceAtMost(1f)
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    purple.copy(alpha = 0.08f),
                                    primary.copy(alpha = 0.12f),
                                    gold.copy(alpha = 0.06f),
                                    accent.copy(alpha = 0.1f),
                                    cyan.copy(alpha = 0.08f),
                                    Color.Transparent
                                ),
                                startX = shimmerPos - 1400f,
                                endX = shimmerPos + 1400f
                            )
                        )
                )

                // Outer glow band
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(24.dp)
                        .offset(y = (-93).dp)
                        .blur(16.dp)
                        .graphicsLayer {
                            // Stops are spread evenly, so the two transparent colors at each end
                            // keep the outer tenth of this 2000 px span clear and put the color in
                            // the middle.
                            alpha = (animatedFraction * 0.75f * pulse).coerceAtMost(1f)
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Transparent,
                                    lavender.copy(alpha = 0.2f),
                                    primary.copy(alpha = 0.3f),
                                    gold.copy(alpha = 0.15f),
                                    cream.copy(alpha = 0.25f),
                                    gold.copy(alpha = 0.15f),
                                    accent.copy(alpha = 0.3f),
                                    cyan.copy(alpha = 0.2f),
                                    Color.Transparent,
                                    Color.Transparent
                                ),
                                startX = shimmerPos - 1000f,
                                endX = shimmerPos + 1000f
                            )
                        )
                )

                // Inner glow band
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(12.dp)
                        .offset(y = (-98).dp)
                        .blur(8.dp)
                        .graphicsLayer {
                            // flicker replaces pulse here and in the core line, so the inner
                            // layers waver quickly (17 half-waves per cycle) while the outer glows
                            // breathe slowly (3 half-waves).
                            alpha = (animatedFraction * 0.85f * flicker).coerceAtMost(1f)
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    primary.copy(alpha = 0.45f),
                                    gold.copy(alpha = 0.35f),
                                    cream.copy(alpha = 0.5f),
                                    gold.copy(alpha = 0.35f),
                                    accent.copy(alpha = 0.45f),
                                    Color.Transparent
                                ),
                                startX = shimmerPos - 650f,
                                endX = shimmerPos + 650f
                            )
                        )
                )

                // Tight glow around the core line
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
                                    primary.copy(alpha = animatedFraction * 0.65f),
                                    cream.copy(alpha = (0.8f * animatedFraction).coerceAtMost(1f)),
                                    white.copy(alpha = (animatedFraction * 0.9f).coerceAtMost(1f)),
                                    cream.copy(alpha = (0.8f * animatedFraction).coerceAtMost(1f)),
                                    accent.copy(alpha = animatedFraction * 0.65f),
                                    Color.Transparent
                                ),
                                startX = shimmerPos - 400f,
                                endX = shimmerPos + 400f
                            )
                        )
                )

                // Core line
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(1.dp)
                        .offset(y = (-102).dp)
                        .graphicsLayer {
                            // The core line occupies 102 to 103 dp above the bottom edge, just
                            // below the info column's 110 dp bottom padding, and the glow bands
                            // overlap it. At fraction 1, sin(17π) = 0 gives flicker 0.95, and 1.1
                            // × 0.95 = 1.045 is cut to 1; this is one layer where the clamp does
                            // change the result.
                            alpha = (animatedFraction * 1.1f * flicker).coerceAtMost(1f)
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Transparent,
                                    Color.Transparent,
                                    primary.copy(alpha = 0.7f),
                                    gold.copy(alpha = 0.85f),
                                    white,
                                    white,
                                    gold.copy(alpha = 0.85f),
                                    accent.copy(alpha = 0.7f),
                                    Color.Transparent,
                                    Color.Transparent,
                                    Color.Transparent
                                ),
                                startX = shimmerPos - 300f,
                                endX = shimmerPos + 300f
                            )
                        )
                )

                // Fast bright spot running ahead of the wave
                val coreSweepPos = 2700f * shimmerIntensity
                // coreSweepPos uses 2700 against the band's 2400, so the spot leads by 12.5 %: at
                // intensity 0.8 it is at 2160 px while the band centre is at 1920 px. Its gradient
                // spans only 100 px, giving a short point of light.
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
                                    white.copy(alpha = (1.4f * animatedFraction * flicker).coerceAtMost(1f)),
                                    Color.Transparent
                                ),
                                startX = coreSweepPos - 50f,
                                endX = coreSweepPos + 50f
                            )
                        )
                )

                // Soft halo around the bright spot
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
                                    gold.copy(alpha = (animatedFraction * 0.7f).coerceAtMost(1f)),
                                    white.copy(alpha = (0.5f * animatedFraction).coerceAtMost(1f)),
                                    Color.Transparent
                                ),
                                startX = coreSweepPos - 120f,
                                endX = coreSweepPos + 120f
                            )
                        )
                )

                // Trail lagging behind the wave
                val trailPos = shimmerIntensity * 2000f
                // trailPos uses 2000, so the trail lags: at intensity 0.8 it sits at 1600 px, 320
                // px behind the band centre. Its span runs 800 px before and 200 px after
                // trailPos, and the colored stops fall roughly 630 to 300 px before it, so the
                // light trails on the left.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(4.dp)
                        .offset(y = (-101).dp)
                        .blur(6.dp)
                        .graphicsLayer {
                            alpha = (animatedFraction * 0.5f * pulse).coerceAtMost(1f)
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    lavender.copy(alpha = 0.25f),
                                    gold.copy(alpha = 0.35f),
                                    primary.copy(alpha = 0.2f),
                                    Color.Transparent,
                                    Color.Transparent,
                                    Color.Transparent
                                ),
                                startX = trailPos - 800f,
                                endX = trailPos + 200f
                            )
                        )
                )

                // Flattened reflection above the line
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(14.dp)
                        .offset(y = (-88).dp)
                        .blur(10.dp)
                        .graphicsLayer {
                            // Its peak alpha of 0.35 makes this the faintest band apart from the
                            // upward bleed.
                            alpha = (animatedFraction * 0.35f * pulse).coerceAtMost(1f)
                            // graphicsLayer scales around the layer's centre by default, so the 14
                            // dp band is drawn at 60 % of its height without moving its midpoint.
                            scaleY = 0.6f
                        }
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    primary.copy(alpha = 0.15f),
                                    cream.copy(alpha = 0.1f),
                                    gold.copy(alpha = 0.08f),
                                    accent.copy(alpha = 0.15f),
                                    Color.Transparent
                                ),
                                startX = shimmerPos - 500f,
                                endX = shimmerPos + 500f
                            )
                        )
                )

                // Fixed horizontal positions of the sparkles along the line
                val sparkleOffsets = remember {
                    // remember keeps the list across recompositions; each value is a fraction of
                    // the animation cycle that sets both when its sparkle lights and where it
                    // sits.
                    listOf(0.15f, 0.32f, 0.48f, 0.67f, 0.83f, 0.91f)
                }
                // Only sparkles whose window contains the current fraction are composed, so most
                // frames show none or one; the windows for 0.83 and 0.91 overlap between 0.86 and
                // 0.88, when two show at once.
                sparkleOffsets.forEach { xOffset ->
                    // Each sparkle shows while the animation is close to its position
                    val distFromActivation = animatedFraction - xOffset
                    // Timing uses the raw fraction, not shimmerIntensity, so sparkles do not
                    // follow the band's eased position.
                    val activationWindow = 0.05f
                    // Both bounds are open and 0.05 wide, so each sparkle lasts a tenth of the
                    // cycle; the 0.48 sparkle, for instance, is present only for fractions
                    // strictly between 0.43 and 0.53.
                    if (distFromActivation > -0.05f && distFromActivation < activationWindow) {
                        // Strongest at the exact position, fading out towards the window edges
                        val intensityFactor = (1f - (kotlin.math.abs(distFromActivation) / 0.05f)).coerceIn(0f, 1f)
                        // The x offset maps the fraction onto dp around the centre: (0.15 − 0.5) ×
                        // 380 = −133 dp and (0.91 − 0.5) × 380 ≈ 156 dp, so the six sparkles sit
                        // at fixed points along a 380 dp stretch of the line.
                        val sparkle = Modifier
                            .size(4.dp)
                            .align(Alignment.BottomCenter)
                            .offset(
                                x = ((xOffset - 0.5f) * 380).dp,
                                y = (-102).dp
                            )
                            .blur(1.dp)
                        // At fraction 0.5 the 0.48 sparkle has distance 0.02 and intensity factor
                        // 1 − 0.02 / 0.05 = 0.6, giving alpha 0.6 × flicker and scale 0.5 + 0.6 ×
                        // 0.8 = 0.98; near a window edge the factor nears 0, leaving it almost
                        // invisible at half size.
                        Box(
                            modifier = sparkle
                                .graphicsLayer {
                                    alpha = flicker * intensityFactor
                                    // The sparkle turns a full 360° over one cycle of the
                                    // fraction.
                                    rotationZ = animatedFraction * 360f
                                    scaleX = 0.5f + intensityFactor * 0.8f
                                    // Reads back the scaleX just set in this layer scope, so the
                                    // sparkle scales uniformly.
                                    scaleY = scaleX
                                }
                                .background(
                                    Brush.radialGradient(
                                        colors = listOf(
                                            white,
                                            gold.copy(alpha = 0.6f),
                                            Color.Transparent
                                        )
                                    )
                                )
                        )
                    }
                }

                // Faint upward light bleed above the border
                Box(
                    modifier = androidx.compose.ui.Modifier
                        .align(androidx.compose.ui.Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(30.dp)
                        .offset(y = (-120).dp)
                        .blur(radius = 12.dp)
                        .graphicsLayer {
                            // Peaks at alpha 0.2; with 30 dp height and 120 dp lift it covers 120
                            // to 150 dp above the bottom edge, higher than every other band.
                            alpha = (animatedFraction * 0.2f * pulse).coerceAtMost(1f)
                        }
                        .background(
                            androidx.compose.ui.graphics.Brush.horizontalGradient(
                                colors = listOf(
                                    androidx.compose.ui.graphics.Color.Transparent,
                                    androidx.compose.ui.graphics.Color.Transparent,
                                    cream.copy(alpha = 0.08f),
                                    gold.copy(alpha = 0.12f),
                                    white.copy(alpha = 0.1f),
                                    cream.copy(alpha = 0.08f),
                                    androidx.compose.ui.graphics.Color.Transparent,
                                    androidx.compose.ui.graphics.Color.Transparent
                                ),
                                startX = shimmerPos - 300f,
                                endX = shimmerPos + 300f
                            )
                        )
                )
            }

            // Movie Info Overlay with premium positioning
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 24.dp, end = 24.dp, bottom = 110.dp)
            ) {
                // Title with parallax shift
                Text(
                    text = series.title,
                    color = Color.White,
                    fontSize = 32.sp,
                    fontFamily = com.zaltavik.ui.theme.montserratBold,
                    lineHeight = 38.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    modifier = Modifier.graphicsLayer {
                        // Shift is −50 px × pageOffset, e.g. 25 px left at offset 0.5; since
                        // pageOffset is an absolute value, the title moves left whichever way the
                        // page leaves.
                        translationX = -50f * pageOffset
                    }
                )

                Spacer(modifier = Modifier.height(10.dp))

                // Interactive Badges Row
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .horizontalScroll(rememberScrollState())
                ) {
                    // The rating chip is left out for a rating of 0 or below; "%.1f" rounds to one
                    // decimal in the default locale, so 8.46 shows as 8.5 and some locales print a
                    // comma.
                    if (series.rating > 0) {
                        OptimizedGlowingChip(
                            text = "%.1f".format(series.rating),
                            gradient = listOf(Color(0xFFFFD700), Color(0xFFFFA500)),
                            textColor = Color.Black,
                            icon = Icons.Default.Star
                        )
                    }

                    // HD Badge - Premium Design
                    OptimizedGlowingChip(
                        text = "HD",
                        gradient = listOf(theme.primaryColor, theme.accentColor),
                        textColor = Color.White
                    )

                    // LIVE Badge - Action Movie Style 🔴
                    OptimizedLiveBadge()

                    // Watching count
                    OptimizedWatchingBadge(formatWithK(watchingCount))
                }
            }

            // Primary Action Buttons
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 35.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Favorite Button
                OptimizedIconButton(
                    icon = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    contentDescription = "Favorite",
                    tint = if (isFavorite) Color(0xFFFF6B6B) else Color.White,
                    onClick = {
                        onFavoriteClick(isFavorite, series, context, showLoginDialog, favoriteStates)
                    }
                )

                // Watch Now Button - Enhanced
                OptimizedWatchButton(
                    onClick = {
                        val intent = android.content.Intent(context, SeriesDetailScreen::class.java)
                        intent.putExtra("seriesId", series.id)
                        context.startActivity(intent)
                    },
                    theme = theme
                )

                // Info Button
                OptimizedIconButton(
                    icon = Icons.Outlined.Info,
                    contentDescription = "Info",
                    tint = Color.White,
                    onClick = {
                        onInfoClick(series, coroutineScope, selectedSeries, seriesOverview, showInfoDialog)
                    }
                )
            }

            // Clickable overlay
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(280.dp)
                    .clickable {
                        // Same navigation as the Watch button: the detail activity gets the series
                        // id as an Int extra named seriesId. Declared last in the Box, this
                        // overlay sits above the image and takes taps in the top 280 dp of the
                        // card.
                        val intent = android.content.Intent(context, SeriesDetailScreen::class.java)
                        intent.putExtra("seriesId", series.id)
                        context.startActivity(intent)
                    }
            )
        }
    }}

    /**
     * The parameters shadow the properties of the same names and receive those same objects from
     * invoke. isFavorite is the value read when the page last composed, so the toggle flips what
     * the heart icon showed.
     */
    private fun onFavoriteClick(isFavorite: Boolean, series: com.zaltavik.Movie, context: android.content.Context, showLoginDialog: androidx.compose.runtime.MutableState<Boolean>, favoriteStates: androidx.compose.runtime.MutableState<Map<Int, Boolean>>) {
        // A signed-out user only gets the login dialog flag set; nothing is saved and the
        // favorites map is left as it was.
        val currentUser = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser
        if (currentUser == null) {
            showLoginDialog.value = true
        } else {
            // Save or remove runs first, then the toast, then the map update, all on the calling
            // thread, with no result from FavoriteManager checked.
            val newStatus = !isFavorite

            if (newStatus) {
                // The stored item is marked isMovie = false and carries the poster path, not the
                // backdrop shown in the banner.
                com.zaltavik.util.FavoriteManager.saveFavorite(
                    com.zaltavik.util.FavoriteItem(
                        id = series.id,
                        title = series.title,
                        posterPath = series.posterPath,
                        isMovie = false
                    )
                )
                android.widget.Toast.makeText(context, "Added to Favorites", android.widget.Toast.LENGTH_SHORT).show()
            } else {
                com.zaltavik.util.FavoriteManager.removeFavorite(series.id)
                android.widget.Toast.makeText(context, "Removed from Favorites", android.widget.Toast.LENGTH_SHORT).show()
            }

            // A copy is made because the state holds a read-only Map; assigning a new map replaces
            // the state's value, which is how the next composition reads the new status and
            // switches the heart icon.
            val newMap = favoriteStates.value.toMutableMap()
            newMap[series.id] = newStatus
            favoriteStates.value = newMap
        }
    }

    /**
     * The parameters shadow the properties of the same names and receive those same objects from
     * invoke.
     */
    private fun onInfoClick(series: com.zaltavik.Movie, coroutineScope: kotlinx.coroutines.CoroutineScope, selectedSeries: androidx.compose.runtime.MutableState<com.zaltavik.Movie?>, seriesOverview: androidx.compose.runtime.MutableState<String>, showInfoDialog: androidx.compose.runtime.MutableState<Boolean>) {
        // The selected series and overview are set before the dialog flag, so the dialog opens
        // with both already in place.
        selectedSeries.value = series
        // An empty overview shows the placeholder text at once; a non-empty one is used directly
        // and no load starts.
        seriesOverview.value = if (series.overview.isNotEmpty()) series.overview else "Loading..."

        if (series.overview.isEmpty()) {
            // launch returns at once, so the dialog opens showing the placeholder and the loader
            // runs in the caller's scope, outliving this click.
            coroutineScope.launch {
                // The placeholder is swapped for the overview fetched with the series' details.
                loadSeriesHeroOverview(series, seriesOverview)
            }
        }
        // Set last and unconditionally, whether or not a load was started.
        showInfoDialog.value = true
    }
}
