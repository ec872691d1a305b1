/*
 * Builds the see-all screen for a home row. seeMoreTitles picks a paged source by the row's title
 * and collects up to 200 titles. SeeMoreGridScreen loads them once per title and shows them as a
 * three-column poster grid or as a list, with a footer that counts what was loaded. Both layouts
 * share one key lambda and one content-type lambda over the same state list. Every cell opens its
 * title through openTitle, which sends movies to a nav route and series to an activity, and
 * iosGlass gives the cards their rounded translucent look.
 */
package com.zaltavik

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.zaltavik.components.EnhancedAsyncImage
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratMedium
import com.zaltavik.ui.theme.montserratRegular
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/**
 * The list behind a row's "See All" (route `seeMoreGrid/{title}?isSeries={isSeries}`): up to 200
 * titles, paged from the source of the row of that title; empty for a title no row has.
 */
suspend fun CoroutineScope.seeMoreTitles(title: String, isSeries: Boolean): List<Movie> {
    // For a series row, each branch builds a page fetcher that loadUpTo200 calls with successive
    // page numbers.
    if (isSeries) {
        // The fetcher appends "page" after the given parameters, builds the URL with
        // MovieRepository.url and fetches it through fetchSeries.
        fun pages(path: String, vararg params: Pair<String, Any>): suspend (Int) -> List<Movie> =
            { page -> MovieRepository.fetchSeries(MovieRepository.url(path, *params, "page" to page)) }
        val byPopularity = "sort_by" to "popularity.desc"
        return loadUpTo200(
            when (title) {
                "Trending Now" -> pages("/trending/tv/week")
                "New Releases" -> pages("/discover/tv", "sort_by" to "first_air_date.desc", "first_air_date.lte" to LocalDate.now())
                "Top Rated" -> pages("/tv/top_rated")
                "K-Drama" -> pages("/discover/tv", "with_original_language" to "ko", byPopularity)
                "Indian" -> pages("/discover/tv", "with_original_language" to "hi", byPopularity)
                else -> pages("/discover/tv", "with_genres" to (seriesGenreSections.firstOrNull { it.second == title }?.first ?: return emptyList()), byPopularity)
            }
        )
    }
    // For movie rows, trending, new and top rated go through getMixedMoviesUpTo200 and Bollywood
    // and K-Drama through loadUpTo200; a genre row turns its section type into an id with
    // getSectionGenreId.
    return when (title) {
        "Trending Now" -> getMixedMoviesUpTo200 { getAllTrendingMoviesUpTo200(it) }
        "New Releases" -> getMixedMoviesUpTo200 { getAllNewlyReleasedMoviesUpTo200(it) }
        "Top Rated" -> getMixedMoviesUpTo200 { getAllTopRatedMoviesUpTo200(it) }
        "Bollywood" -> loadUpTo200 { getAllBollywoodMoviesUpTo200(it) }
        "K-Drama" -> loadUpTo200 { getAllKoreanMoviesUpTo200(it) }
        else -> movieGenreSections.firstOrNull { it.second == title }?.let { (type, _) ->
            getMixedMoviesUpTo200 { getAllMoviesByGenreUpTo200(getSectionGenreId(type), it) }
        } ?: emptyList()
    }
}

/** The see-all screen: the titles of one row as a poster grid or a list ([ViewMode]). */
@Composable
fun SeeMoreGridScreen(title: String, isSeries: Boolean, navController: NavController) {
    val context = LocalContext.current
    // A snapshot list, so addAll in the effect triggers recomposition of both layouts.
    val movies = remember { mutableStateListOf<Movie>() }
    // Set once, after loading finishes; the grid and list footers read this count rather than
    // movies.size.
    val totalItemsLoaded = remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    // The view mode survives configuration changes; the titles do not, and the effect loads them
    // again.
    var viewMode by rememberSaveable { mutableStateOf(ViewMode.GRID) }
    // Runs once for each title and isSeries pair. loading turns false only after the whole fetch
    // returns, so the spinner covers every page request.
    LaunchedEffect(title, isSeries) {
        // seeMoreTitles extends CoroutineScope, and the effect block runs with a CoroutineScope
        // receiver, so it is called with the effect's scope.
        movies.addAll(seeMoreTitles(title, isSeries))
        totalItemsLoaded.intValue = movies.size
        loading = false
    }
    // The key lambda casts each item to Movie and keys it by id; the grid and the list both use
    // this key and content type, so items are keyed the same way in either view.
    val key = SeeMoreKeyLambda({ _, movie -> (movie as Movie).id }, movies)
    val contentType = SeeMoreContentTypeLambda(movies)

    Column(Modifier.fillMaxSize().background(StreamifyColors.BgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }
            Text(title, color = Color.White, fontSize = 20.sp, fontFamily = montserratBold, modifier = Modifier.weight(1f))
            // Each tap flips between the two modes, and the icon shows the mode a tap will switch
            // to.
            IconButton(onClick = { viewMode = if (viewMode == ViewMode.GRID) ViewMode.LIST else ViewMode.GRID }) {
                if (viewMode == ViewMode.GRID) Icon(Icons.AutoMirrored.Filled.ViewList, contentDescription = "List view", tint = Color.White)
                else Icon(Icons.Filled.GridView, contentDescription = "Grid view", tint = Color.White)
            }
        }
        when {
            // Loading is checked before emptiness, so "Nothing to show here yet" appears only once
            // a fetch has finished with no titles.
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = StreamifyColors.Primary)
            }
            movies.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Nothing to show here yet", color = StreamifyColors.TextSecondary, fontFamily = montserratMedium)
            }
            viewMode == ViewMode.GRID -> LazyVerticalGrid(
                GridCells.Fixed(3), contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The content lambda is invoked with the item scope as its receiver and the item
                // index, once for each cell.
                val poster = SeeMorePosterItemContent(movies, context, navController)
                items(movies.size, key, contentType = contentType) { poster(this, it) }
                // The footer spans maxLineSpan, the full row, so it sits under the grid instead of
                // filling one cell of a row.
                item(span = { GridItemSpan(maxLineSpan) }) { SeeMoreMemoryIndicatorItem(totalItemsLoaded)(this) }
            }
            else -> LazyColumn(contentPadding = PaddingValues(vertical = 8.dp)) {
                val row = SeeMoreListItemContent(movies, context, navController)
                items(movies.size, key, contentType) { row(this, it) }
                // The list calls the footer with the count directly, while the grid wraps it in
                // SeeMoreMemoryIndicatorItem; both read totalItemsLoaded.
                item { IOSGlassMemoryLimitIndicator(totalItemsLoaded.intValue) }
            }
        }
    }
}

/** A movie opens its detail route, a series its detail activity. */
fun openTitle(movie: Movie, context: Context, nav: NavController) {
    // A movie stays inside the nav graph, while a series starts SeriesDetailScreen as an activity
    // with its id in the "seriesId" extra.
    if (movie.isMovie) nav.navigate("movieDetail/${movie.id}")
    else context.startActivity(Intent(context, SeriesDetailScreen::class.java).putExtra("seriesId", movie.id))
}

/** Frosted glass: a faint white fill in a rounded shape with a light edge. */
fun Modifier.iosGlass(radius: Dp): Modifier = clip(RoundedCornerShape(radius))
    .background(Color.White.copy(alpha = 0.06f)).border(1.dp, StreamifyColors.GlassBorderLight, RoundedCornerShape(radius))

/** A poster cell of the see-all grid: the poster with its rating and the title below. */
@Composable
fun IOSGlassPosterItem(movie: Movie, context: Context, nav: NavController) {
    // iosGlass clips before clickable is applied, so the press ripple stays inside the rounded
    // card.
    Column(Modifier.fillMaxWidth().iosGlass(14.dp).clickable { openTitle(movie, context, nav) }) {
        // A 2:3 ratio makes the poster half again as tall as it is wide; for example, 100 dp wide
        // gives 150 dp high.
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f)) {
            EnhancedAsyncImage(movie.posterPath, movie.title, Modifier.fillMaxSize())
            // The badge is hidden when the rating is zero or below. "%.1f" rounds to one decimal
            // in the default locale, so 7.25 shows as "★ 7.3", and some locales show a comma
            // instead of a point.
            if (movie.rating > 0) {
                Text("★ %.1f".format(movie.rating), color = StreamifyColors.Rating, fontSize = 10.sp,
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(6.dp)).padding(horizontal = 5.dp, vertical = 2.dp))
            }
        }
        Text(movie.title, color = Color.White, fontSize = 12.sp, fontFamily = montserratMedium, maxLines = 1,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp))
    }
}

/** A row of the see-all list: the poster beside the title, year, rating and overview. */
@Composable
fun IOSGlassListItem(movie: Movie, context: Context, nav: NavController) {
    // The padding before iosGlass is an outer margin and the padding after clickable is an inner
    // inset, so the tap area matches the visible card.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).iosGlass(14.dp)
            .clickable { openTitle(movie, context, nav) }.padding(10.dp)
    ) {
        Box(Modifier.size(70.dp, 105.dp).clip(RoundedCornerShape(10.dp))) {
            EnhancedAsyncImage(movie.posterPath, movie.title, Modifier.fillMaxSize())
        }
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(movie.title, color = Color.White, fontSize = 15.sp, fontFamily = montserratBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                listOfNotNull(movie.releaseDate?.take(4), "★ %.1f".format(movie.rating)).joinToString("  ·  "),
                color = StreamifyColors.Rating, fontSize = 12.sp, fontFamily = montserratMedium, modifier = Modifier.padding(vertical = 4.dp)
            )
            Text(movie.overview, color = StreamifyColors.TextSecondary, fontSize = 12.sp, fontFamily = montserratRegular,
                maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** The footer under the see-all list: how many titles are loaded, of the 200 it holds at most. */
@Composable
fun IOSGlassMemoryLimitIndicator(count: Int) {
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        Text(
            if (count >= 200) "$count titles · the limit of 200 is reached" else "$count titles loaded",
            color = StreamifyColors.TextSecondary, fontSize = 12.sp, fontFamily = montserratMedium,
            modifier = Modifier.iosGlass(20.dp).padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
}
