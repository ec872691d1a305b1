package com.zaltavik

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.util.AnnouncementManager
import com.zaltavik.util.ContinueWatchingManager
import com.zaltavik.util.FavoriteManager
import com.zaltavik.util.ThemeManager
import kotlinx.coroutines.launch

/** The series home's genre rows in order: TMDB TV genre id and title (also the see-all grid's title). */
val seriesGenreSections = listOf(
    10759 to "Action", 35 to "Comedy", 80 to "Crime", 18 to "Drama", 9648 to "Mystery",
    10765 to "Sci-Fi", 16 to "Animation", 10751 to "Family", 10768 to "War", 99 to "Documentary"
)

fun setKDramaLoading(isLoading: MutableState<Boolean>, value: Boolean) { isLoading.value = value }
fun setNewReleasesLoading(isLoading: MutableState<Boolean>, value: Boolean) { isLoading.value = value }
fun setTopRatedLoading(isLoading: MutableState<Boolean>, value: Boolean) { isLoading.value = value }

/**
 * The series home: a hero pager of the trending series, continue watching, genre chips, the Trending,
 * New Releases, Top Rated, K-Drama and Indian rows, then one row per genre. A series opens
 * [SeriesDetailScreen]; "See All" opens the series grid.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun SeriesScreen(navController: NavController) {
    val context = LocalContext.current
    val theme by ThemeManager.theme.collectAsState()
    val scope = rememberCoroutineScope()
    val animationController = remember { SharedAnimationController() }
    // Ramps 0 to 1 over 3000 ms at constant speed, then starts again from 0.
    val shimmer = rememberInfiniteTransition(label = "shimmer")
        .animateFloat(0f, 1f, infiniteRepeatable(tween(3000, easing = LinearEasing)), label = "shimmer")
    // Pushes every frame's shimmer value into the shared controller, so all skeleton cards pulse
    // in step.
    LaunchedEffect(Unit) { snapshotFlow { shimmer.value }.collect { animationController.globalShimmer = it } }

    val trending = remember { mutableStateListOf<Movie>() }
    val newReleases = remember { mutableStateListOf<Movie>() }
    val topRated = remember { mutableStateListOf<Movie>() }
    val kdrama = remember { mutableStateListOf<Movie>() }
    val indian = remember { mutableStateListOf<Movie>() }
    // One list per genre id, keyed like seriesGenreSections, so each genre row fills on its own.
    val genreLists = remember { seriesGenreSections.associate { it.first to mutableStateListOf<Movie>() } }
    // The banner has its own flag, apart from trendingLoading; both are handed to the trending
    // loader.
    val bannerLoading = remember { mutableStateOf(true) }
    val trendingLoading = remember { mutableStateOf(true) }
    val newLoading = remember { mutableStateOf(true) }
    val topRatedLoading = remember { mutableStateOf(true) }
    val kdramaLoading = remember { mutableStateOf(true) }
    val indianLoading = remember { mutableStateOf(true) }
    // Every genre starts as loading, so its row shows skeletons instead of being left out before
    // data arrives.
    val genreLoading = remember { mutableStateOf(genreLists.mapValues { true }) }
    // Each loader runs in its own child coroutine, so rows fill as soon as their own data is
    // ready. All of them are cancelled when the screen leaves composition.
    LaunchedEffect(Unit) {
        launch { loadTrendingSeries(trending, bannerLoading, trendingLoading) }
        launch { loadNewlyReleasedSeries(newReleases, newLoading) }
        launch { loadTopRatedSeries(topRated, topRatedLoading) }
        launch { loadKDramaSeries(kdrama, kdramaLoading) }
        launch { loadIndianSeries(indian, indianLoading) }
        genreLists.keys.forEach { launch { SeriesGenreLoader(it, genreLists, genreLoading)() } }
    }

    // Continue watching: the series entries, read again whenever the screen resumes (back from a series).
    fun watchedSeries() = ContinueWatchingManager.getAllContinueWatching(context).filter { !it.isMovie }
        .map { Movie(it.id, it.title, it.posterPath, isMovie = false) }
    // Read once right away from local data, so the row can show before the remote sync finishes.
    val continueWatching = remember { mutableStateOf(watchedSeries()) }
    // The list is read again after the remote sync, which may bring entries from other devices.
    LaunchedEffect(Unit) { ContinueWatchingManager.syncFromFirebase(context) { continueWatching.value = watchedSeries() } }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner: a new owner gets a new observer, and the returned disposable runs when
    // the owner changes or the screen leaves.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) continueWatching.value = watchedSeries() }
        lifecycleOwner.lifecycle.addObserver(observer)
        SeriesLifecycleDisposable(lifecycleOwner, observer)
    }

    // Replaced with a new map on each update (+=), so the state change is seen and the hero
    // recomposes.
    val favoriteStates = remember { mutableStateOf(mapOf<Int, Boolean>()) }
    // The key is a copy of the list's contents, so the effect restarts whenever trending changes,
    // not just once.
    LaunchedEffect(trending.toList()) {
        trending.forEach { show -> FavoriteManager.isFavorite(show.id) { favoriteStates.value += show.id to it } }
    }
    val showLoginDialog = remember { mutableStateOf(false) }
    val selectedSeries = remember { mutableStateOf<Movie?>(null) }
    val seriesOverview = remember { mutableStateOf("") }
    val showInfoDialog = remember { mutableStateOf(false) }
    val heroPage = SeriesHeroBannerPageContent(
        trending, favoriteStates, animationController, theme, context, scope,
        showLoginDialog, selectedSeries, seriesOverview, showInfoDialog
    )
    val pagerState = rememberPagerState()
    // Runs on each start and stop of a pager swipe, so the controller knows when the hero is being
    // dragged.
    LaunchedEffect(pagerState.isScrollInProgress) { animationController.onScrollStateChanged(pagerState.isScrollInProgress) }

    val announcement by AnnouncementManager.announcement.collectAsState()
    val announcementDismissed by AnnouncementManager.isDismissed.collectAsState()
    // Built once, in seriesGenreSections order, each chip coloured by its genre id.
    val categories = remember {
        seriesGenreSections.map { (id, title) -> SeriesCategoryItem(title, Icons.Filled.Tv, getGenreColor(id)) }
    }

    LazyColumn(Modifier.fillMaxSize().background(theme.backgroundColor).testTag("seriesHome")) {
        // Shown only when not dismissed and aimed at "both" or "series".
        announcement?.takeIf { !announcementDismissed && it.showOn in listOf("both", "series") }?.let {
            item { AnnouncementBanner(it, context) }
        }
        item {
            Box(Modifier.fillMaxWidth().height(500.dp).testTag("seriesHero"), contentAlignment = Alignment.Center) {
                // Order matters: pages win even while still loading, then the spinner, and the
                // error text only once loading has ended with nothing.
                when {
                    trending.isNotEmpty() -> HorizontalPager(count = trending.size, state = pagerState) { page -> heroPage(this, page) }
                    bannerLoading.value -> CircularProgressIndicator(color = theme.primaryColor)
                    else -> Text("Couldn't load series", color = theme.textPrimary, fontFamily = montserratBold, fontSize = 18.sp)
                }
            }
        }
        // The list is captured once, so the row's emptiness check and its items use the same list.
        val watching = continueWatching.value
        // Passed as never loading, so this row is left out when there is nothing to continue,
        // instead of showing skeletons.
        seriesRow("Continue Watching", watching, false, shimmer) {
            val content = SeriesContinueWatchingItem(watching, context, theme)
            items(watching.size) { content(this, it) }
        }
        item {
            val chip = OptimizedSeriesCategoryItemContent(categories, theme, navController)
            LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                items(categories.size) { with(chip) { invoke(it) } }
            }
        }
        seriesRow("Trending Now", trending, trendingLoading.value, shimmer) {
            val content = OptimizedSeriesTrendingItem(trending, context, theme)
            items(trending.size) { content(this, it) }
            // The See All card always comes after the last series.
            item { OptimizedSeriesTrendingSeeAllItem(navController, theme)(this) }
        }
        seriesRow("New Releases", newReleases, newLoading.value, shimmer) {
            val content = OptimizedSeriesStandardSectionItemContent(newReleases, context, theme)
            items(newReleases.size) { content(this, it) }
            item { OptimizedSeriesStandardSectionSeeAllItem(navController, "New Releases", theme, StreamifyColors.NewRelease)(this) }
        }
        seriesRow("Top Rated", topRated, topRatedLoading.value, shimmer) {
            val content = OptimizedSeriesTopRatedItem(topRated, context, theme)
            items(topRated.size) { content(this, it) }
            item { OptimizedSeriesTopRatedSectionSeeAllItem(navController, theme)(this) }
        }
        seriesRow("K-Drama", kdrama, kdramaLoading.value, shimmer) {
            val content = KDramaSeriesItem(kdrama, context, theme)
            items(kdrama.size) { content(this, it) }
            item { KDramaSeriesSeeAllItem(navController, theme)(this) }
        }
        seriesRow("Indian", indian, indianLoading.value, shimmer) {
            val content = IndianSeriesItem(indian, context, theme)
            items(indian.size) { content(this, it) }
            item { IndianSeriesSeeAllItem(navController, theme)(this) }
        }
        seriesGenreSections.forEachIndexed { index, (genreId, title) ->
            val series = genreLists.getValue(genreId)
            val color = getGenreColor(genreId)
            // A genre missing from the map counts as not loading.
            seriesRow(title, series, genreLoading.value[genreId] == true, shimmer) {
                // Five card styles take turns by position. For example Action (0) is carousel,
                // Comedy (1) compact, Crime (2) wide, Drama (3) section, Mystery (4) standard, and
                // Sci-Fi (5) is carousel again.
                when (index % 5) {
                    0 -> {
                        val content = OptimizedSeriesCarouselItemContent(series, context, theme)
                        items(series.size) { with(content) { invoke(it) } }
                        item { with(OptimizedSeriesCarouselSeeAllItem(navController, title, theme, color)) { invoke() } }
                    }
                    1 -> {
                        val content = OptimizedSeriesCompactItemContent(series, context, theme)
                        items(series.size) { with(content) { invoke(it) } }
                        item { with(OptimizedSeriesCompactSeeAllItem(navController, title, theme, color)) { invoke() } }
                    }
                    2 -> {
                        val content = OptimizedSeriesWideItem(series, context, theme)
                        items(series.size) { content(this, it) }
                        item { OptimizedSeriesWideSeeAllItem(navController, title, theme, color)(this) }
                    }
                    3 -> {
                        val content = OptimizedSeriesSectionItemContent(series, context, color, theme)
                        items(series.size) { content(this, it) }
                        item { OptimizedSeriesSectionSeeAllItem(navController, title, theme, color)(this) }
                    }
                    else -> {
                        val content = OptimizedSeriesStandardSectionItemContent(series, context, theme)
                        items(series.size) { content(this, it) }
                        item { OptimizedSeriesStandardSectionSeeAllItem(navController, title, theme, color)(this) }
                    }
                }
            }
        }
    }

    LoginToWatchDialog(showLoginDialog, theme)
    // Shown only when a series is selected and the info flag is set.
    selectedSeries.value?.takeIf { showInfoDialog.value }?.let { show ->
        AlertDialog(
            onDismissRequest = { showInfoDialog.value = false },
            title = { Text(show.title, color = theme.textPrimary, fontFamily = montserratBold) },
            text = { Text(seriesOverview.value, color = theme.textSecondary) },
            confirmButton = {
                TextButton(onClick = { showInfoDialog.value = false }, content = ComposableSingletons.MoviesScreenKt.closeText)
            },
            containerColor = theme.surfaceColor
        )
    }
}

/** A titled row: skeleton cards while [loading] with nothing to show yet, left out when it stays empty. */
private fun LazyListScope.seriesRow(
    title: String, series: List<Movie>, loading: Boolean, shimmer: State<Float>, content: LazyListScope.() -> Unit
) {
    // An empty row that has finished loading is left out entirely.
    if (series.isEmpty() && !loading) return
    // The title is the item key, so every row title must be unique in this column. A genre title
    // equal to a fixed row's title would clash.
    item(key = title) {
        Column(Modifier.padding(top = 16.dp)) {
            Text(title, color = Color.White, fontFamily = montserratBold, fontSize = 18.sp, modifier = Modifier.padding(horizontal = 16.dp))
            LazyRow(
                Modifier.testTag(title), contentPadding = PaddingValues(16.dp, 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Four placeholder cards stand in until the first series arrive.
                if (series.isEmpty()) items(4) { SkeletonCard(shimmer) } else content()
            }
        }
    }
}
