/*
 * Card composables for the home rows and hero banner. `TitleCard` is the base: a fixed-size
 * rounded image box with an optional badge at the top left and a rating at the top right, with the
 * title below. The private `MovieCard` maps a `Movie` onto it and navigates to "movieDetail/{id}".
 * Each public Optimized card variant only picks a size, accent colour, badge and
 * portrait-or-landscape image. The rest are small pieces: a See All card sized to match a row's
 * cards, a category chip, banner chips and badges, and `formatWithK` for short counts.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.zaltavik.components.EnhancedAsyncImage
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratMedium
import com.zaltavik.util.AppTheme
import com.zaltavik.util.ContinueWatchingItem

/** A title's card: the image, a badge, the rating and the title below; a tap opens [onClick]. */
@Composable
fun TitleCard(
    title: String, imagePath: String?, rating: Double, theme: AppTheme, width: Dp, height: Dp,
    accent: Color = theme.primaryColor, badge: String? = null, onClick: () -> Unit
) {
    // The click target is the whole column, so tapping the title text also opens the card.
    Column(Modifier.width(width).clickable(onClick = onClick)) {
        // Clipping before the background rounds both the card colour and the image at 14dp. The
        // card colour shows until the image draws, or if it never does.
        Box(Modifier.size(width, height).clip(RoundedCornerShape(14.dp)).background(theme.cardColor)) {
            EnhancedAsyncImage(imagePath, title, Modifier.fillMaxSize())
            // With no badge text, no badge box is drawn at all.
            if (badge != null) {
                Text(badge, color = Color.White, fontSize = 11.sp, fontFamily = montserratBold,
                    modifier = Modifier.align(Alignment.TopStart).padding(8.dp)
                        .background(accent, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp))
            }
            // The rating label appears only for values above 0, so passing 0.0 hides it. For
            // example, 7.456 is shown as "★ 7.5"; `format` uses the default locale, so the decimal
            // separator follows the device.
            if (rating > 0) {
                Text("★ %.1f".format(rating), color = StreamifyColors.Rating, fontSize = 11.sp,
                    modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp))
            }
        }
        // Limited to one line with an ellipsis, so long titles don't make one card taller than its
        // neighbours in a row.
        Text(title, color = theme.textPrimary, fontSize = 13.sp, fontFamily = montserratMedium, maxLines = 1,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
    }
}

/**
 * The default 140×210dp is a 2:3 portrait shape. Setting `wide` switches to the backdrop image for
 * landscape-shaped cards.
 */
@Composable
private fun MovieCard(
    movie: Movie, navController: NavController, theme: AppTheme, width: Dp = 140.dp, height: Dp = 210.dp,
    accent: Color = theme.primaryColor, badge: String? = null, wide: Boolean = false
) = TitleCard(movie.title, if (wide) movie.backdropPath else movie.posterPath, movie.rating, theme, width, height, accent, badge) {
    // The path must match the NavHost's "movieDetail/{movieId}" pattern, with the movie's id
    // filled in.
    navController.navigate("movieDetail/${movie.id}")
}

/**
 * The rank is printed as given after "#", so the caller decides whether the numbering starts at 0
 * or 1.
 */
@Composable
fun OptimizedTrendingCard(movie: Movie, rank: Int, navController: NavController, theme: AppTheme) =
    MovieCard(movie, navController, theme, 150.dp, 225.dp, StreamifyColors.Trending, "#$rank")

@Composable
fun OptimizedStandardCard(movie: Movie, navController: NavController, theme: AppTheme) =
    MovieCard(movie, navController, theme)

/**
 * Same size as the standard card, with a fixed "TOP" badge on the top-rated accent colour.
 */
@Composable
fun OptimizedTopRatedCard(movie: Movie, navController: NavController, theme: AppTheme) =
    MovieCard(movie, navController, theme, accent = StreamifyColors.TopRated, badge = "TOP")

@Composable
fun OptimizedBollywoodCard(movie: Movie, navController: NavController, theme: AppTheme) =
    MovieCard(movie, navController, theme, accent = StreamifyColors.Bollywood)

@Composable
fun OptimizedKDramaCard(movie: Movie, navController: NavController, theme: AppTheme) =
    MovieCard(movie, navController, theme, accent = StreamifyColors.KDrama)

/**
 * Priority cards are enlarged to 170×255dp, keeping the 2:3 shape. Others use the 140×210dp
 * default.
 */
@Composable
fun OptimizedCarouselCard(movie: Movie, navController: NavController, theme: AppTheme, isPriority: Boolean) =
    if (isPriority) MovieCard(movie, navController, theme, 170.dp, 255.dp) else MovieCard(movie, navController, theme)

@Composable
fun OptimizedCompactCard(movie: Movie, navController: NavController, theme: AppTheme) =
    MovieCard(movie, navController, theme, 110.dp, 165.dp)

/**
 * At 260×146dp this is a landscape card, so `wide` selects the backdrop image.
 */
@Composable
fun OptimizedWideCard(movie: Movie, navController: NavController, theme: AppTheme) =
    MovieCard(movie, navController, theme, 260.dp, 146.dp, wide = true)

/**
 * The badge is the first four characters of the release date, for example "2023-05-12" becomes
 * "2023". A null date gives no badge.
 */
@Composable
fun OptimizedSpotlightCard(movie: Movie, navController: NavController, accentColor: Color, theme: AppTheme) =
    MovieCard(movie, navController, theme, 200.dp, 300.dp, accentColor, movie.releaseDate?.take(4))

/**
 * A landscape 220×124dp card with the backdrop image and a fixed "Continue" badge. A tap opens the
 * movie's detail page like the other cards.
 */
@Composable
fun OptimizedContinueWatchingCard(movie: Movie, navController: NavController, theme: AppTheme) =
    MovieCard(movie, navController, theme, 220.dp, 124.dp, badge = "Continue", wide = true)

/** A continue-watching entry: opens the movie's detail; the close button calls [onDismiss]. */
@Composable
fun CompactContinueWatchingCard(
    item: ContinueWatchingItem, navController: NavController, context: Context, theme: AppTheme, onDismiss: () -> Unit
) {
    // The Box overlays the close button on the card's top-end corner. Because the card is given a
    // 0.0 rating, no rating label competes for that corner.
    Box {
        // The entry's own id and poster are used; the card goes to the same detail route as a
        // movie card.
        TitleCard(item.title, item.posterPath, 0.0, theme, 120.dp, 180.dp, badge = "Continue") {
            navController.navigate("movieDetail/${item.id}")
        }
        // The button is drawn after the card, so it sits on top of it. It only calls `onDismiss`;
        // removing the entry is left to the caller.
        IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).size(32.dp)) {
            Icon(Icons.Filled.Close, contentDescription = "Remove", tint = Color.White,
                modifier = Modifier.background(Color.Black.copy(alpha = 0.6f), CircleShape).padding(4.dp))
        }
    }
}

@Composable
fun OptimizedCategoryChip(category: CategoryItem, theme: AppTheme, onClick: () -> Unit) {
    // A pill-shaped chip on the surface colour, with a border in the category colour at 60%
    // opacity. The padding comes after `clickable`, so the padded area is part of the tap target.
    Row(
        Modifier.clip(RoundedCornerShape(20.dp)).background(theme.surfaceColor)
            .border(1.dp, category.color.copy(alpha = 0.6f), RoundedCornerShape(20.dp))
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(category.icon, contentDescription = null, tint = category.color, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(category.name, color = theme.textPrimary, fontSize = 13.sp, fontFamily = montserratMedium)
    }
}

/** The "See All" card at a row's end, sized like the row's cards. */
@Composable
fun OptimizedSeeAllCard(onClick: () -> Unit, theme: AppTheme, accentColor: Color, isCompact: Boolean = false, wide: Boolean = false) {
    // The sizes match the row's cards: compact 110×165 and standard 140×210. Wide rows get a 146dp
    // square whose height matches the 146dp wide cards. `wide` is checked first, so it wins when
    // both flags are set.
    val (width, height) = when {
        wide -> 146.dp to 146.dp
        isCompact -> 110.dp to 165.dp
        else -> 140.dp to 210.dp
    }
    // The accent colour is used at 15% opacity for the fill and 50% for the border, with the arrow
    // and label centred.
    Column(
        Modifier.size(width, height).clip(RoundedCornerShape(14.dp)).background(accentColor.copy(alpha = 0.15f))
            .border(1.dp, accentColor.copy(alpha = 0.5f), RoundedCornerShape(14.dp)).clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, tint = accentColor)
        Text("See All", color = theme.textPrimary, fontSize = 13.sp, fontFamily = montserratBold)
    }
}

// ─── Hero banner pieces ──────────────────────────────────────────────────────

@Composable
fun OptimizedGlowingChip(text: String, gradient: List<Color>, textColor: Color, icon: ImageVector? = null) {
    // The gradient runs left to right across the chip. With no icon, only the text is drawn.
    Row(
        Modifier.background(Brush.horizontalGradient(gradient), RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (icon != null) Icon(icon, contentDescription = null, tint = textColor, modifier = Modifier.size(14.dp).padding(end = 2.dp))
        Text(text, color = textColor, fontSize = 12.sp, fontFamily = montserratBold)
    }
}

@Composable
fun OptimizedLiveBadge() {
    // A white dot followed by " LIVE"; the leading space inside the text is the gap after the dot.
    Row(
        Modifier.background(StreamifyColors.Live, RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(6.dp).background(Color.White, CircleShape))
        Text(" LIVE", color = Color.White, fontSize = 12.sp, fontFamily = montserratBold)
    }
}

@Composable
fun OptimizedWatchingBadge(count: String) {
    // The count is shown exactly as passed, so a caller wanting short forms formats it first, for
    // example with `formatWithK`.
    Row(
        Modifier.background(Color.White.copy(alpha = 0.15f), RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.Visibility, contentDescription = null, tint = Color.White, modifier = Modifier.size(14.dp))
        Text(" $count watching", color = Color.White, fontSize = 12.sp, fontFamily = montserratMedium)
    }
}

/** 950 → "950", 1500 → "1.5K", 12000 → "12K". */
fun formatWithK(count: Int): String =
    if (count < 1000) count.toString() else "%.1f".format(count / 1000.0).removeSuffix(".0") + "K"

@Composable
fun OptimizedIconButton(icon: ImageVector, contentDescription: String, tint: Color, onClick: () -> Unit) {
    // A fixed 52dp circular button on translucent white, so it reads over the banner image.
    IconButton(onClick = onClick, modifier = Modifier.size(52.dp).background(Color.White.copy(alpha = 0.15f), CircleShape)) {
        Icon(icon, contentDescription = contentDescription, tint = tint)
    }
}

@Composable
fun OptimizedWatchButton(onClick: () -> Unit, theme: AppTheme) {
    // Icon and label share the theme's primary colour as the fill, with white content.
    Button(
        onClick = onClick, shape = RoundedCornerShape(26.dp), contentPadding = ButtonDefaults.ContentPadding,
        colors = ButtonDefaults.buttonColors(containerColor = theme.primaryColor)
    ) {
        Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = Color.White)
        Text("Watch Now", color = Color.White, fontFamily = montserratBold)
    }
}
