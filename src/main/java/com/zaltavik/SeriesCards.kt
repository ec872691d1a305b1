package com.zaltavik

import android.content.Context
import android.content.Intent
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zaltavik.components.EnhancedAsyncImage
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratMedium
import com.zaltavik.util.AppTheme

/** A series card: the image, a badge, the rating and the title below; a tap calls [onClick]. */
@Composable
fun SeriesPosterCard(
    title: String, imagePath: String?, rating: Double, width: Dp, height: Dp,
    accent: Color = Color(0xFFE040FB), badge: String? = null, cardColor: Color = StreamifyColors.BgCard, onClick: () -> Unit
) {
    Column(Modifier.width(width).clickable(onClick = onClick)) {
        Box(Modifier.size(width, height).clip(RoundedCornerShape(14.dp)).background(cardColor)) {
            EnhancedAsyncImage(imagePath, title, Modifier.fillMaxSize())
            if (badge != null) {
                Text(badge, color = Color.White, fontSize = 11.sp, fontFamily = montserratBold,
                    modifier = Modifier.align(Alignment.TopStart).padding(8.dp)
                        .background(accent, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp))
            }
            if (rating > 0) {
                Text("★ %.1f".format(rating), color = StreamifyColors.Rating, fontSize = 11.sp,
                    modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp))
            }
        }
        Text(title, color = Color.White, fontSize = 13.sp, fontFamily = montserratMedium, maxLines = 1,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
    }
}

/** A home-row card of a series; a tap opens [SeriesDetailScreen]. */
@Composable
private fun SeriesCard(
    movie: Movie, context: Context, theme: AppTheme, width: Dp = 140.dp, height: Dp = 210.dp,
    accent: Color = theme.accentColor, badge: String? = null, wide: Boolean = false
) = SeriesPosterCard(movie.title, if (wide) movie.backdropPath else movie.posterPath, movie.rating, width, height, accent, badge, theme.cardColor) {
    context.startActivity(Intent(context, SeriesDetailScreen::class.java).putExtra("seriesId", movie.id))
}

@Composable
fun OptimizedSeriesTrendingCard(movie: Movie, rank: Int, context: Context, theme: AppTheme) =
    SeriesCard(movie, context, theme, 150.dp, 225.dp, StreamifyColors.Trending, "#$rank")

@Composable
fun OptimizedSeriesTopRatedCard(movie: Movie, context: Context, theme: AppTheme) =
    SeriesCard(movie, context, theme, accent = StreamifyColors.TopRated, badge = "TOP")

@Composable
fun OptimizedSeriesWideCard(movie: Movie, context: Context, theme: AppTheme) =
    SeriesCard(movie, context, theme, 260.dp, 146.dp, wide = true)

@Composable
fun OptimizedSeriesCompactCard(movie: Movie, context: Context, theme: AppTheme) =
    SeriesCard(movie, context, theme, 110.dp, 165.dp)

@Composable
fun OptimizedSeriesStandardCard(movie: Movie, context: Context, theme: AppTheme) =
    SeriesCard(movie, context, theme)

@Composable
fun OptimizedSeriesKDramaCard(movie: Movie, context: Context, theme: AppTheme) =
    SeriesCard(movie, context, theme, accent = StreamifyColors.KDrama, badge = "K-Drama")

@Composable
fun OptimizedSeriesIndianCard(movie: Movie, context: Context, theme: AppTheme) =
    SeriesCard(movie, context, theme, accent = StreamifyColors.Bollywood, badge = "Indian")

@Composable
fun OptimizedSeriesContinueWatchingCard(movie: Movie, context: Context, theme: AppTheme) =
    SeriesCard(movie, context, theme, 120.dp, 180.dp, badge = "Continue")

@Composable
fun OptimizedSeriesCarouselCard(movie: Movie, context: Context, theme: AppTheme, isPriority: Boolean) =
    if (isPriority) SeriesCard(movie, context, theme, 170.dp, 255.dp) else SeriesCard(movie, context, theme)

@Composable
fun OptimizedSeriesSpotlightCard(movie: Movie, context: Context, accentColor: Color, theme: AppTheme) =
    SeriesCard(movie, context, theme, 200.dp, 300.dp, accentColor, movie.releaseDate?.take(4))

@Composable
fun OptimizedSeriesCategoryChip(category: SeriesCategoryItem, theme: AppTheme, onClick: () -> Unit) {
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

/** The "See All" card at a series row's end, sized like the row's cards. */
@Composable
fun OptimizedSeriesSeeAllCard(
    onClick: () -> Unit, theme: AppTheme, accentColor: Color, isCompact: Boolean = false, isWide: Boolean = false
) {
    val (width, height) = when {
        isWide -> 146.dp to 146.dp
        isCompact -> 110.dp to 165.dp
        else -> 140.dp to 210.dp
    }
    Column(
        Modifier.size(width, height).clip(RoundedCornerShape(14.dp)).background(accentColor.copy(alpha = 0.15f))
            .border(1.dp, accentColor.copy(alpha = 0.5f), RoundedCornerShape(14.dp)).clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, tint = accentColor)
        Text("See All", color = theme.textPrimary, fontSize = 13.sp, fontFamily = montserratBold)
    }
}
