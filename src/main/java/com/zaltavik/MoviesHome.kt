/*
 * Renders the movies home and drives its loading. `MoviesScreen` keeps one loading flag per
 * section, starts every section's loader in parallel in one effect keyed on a retry counter, and
 * reads the results from `MoviesViewModel`. A single `LazyColumn` shows the announcement, the hero
 * pager, continue watching, genre chips, five fixed rows and one row per genre, with genre rows
 * cycling through five card layouts. `movieRow` decides for each row between skeletons, content or
 * nothing. `AnnouncementBanner` and `LoginToWatchDialog` are internal so the series home can reuse
 * them.
 */
package com.zaltavik

import android.content.Context
import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocalMovies
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.util.Announcement
import com.zaltavik.util.AnnouncementManager
import com.zaltavik.util.AppTheme
import com.zaltavik.util.ContinueWatchingManager
import com.zaltavik.util.FavoriteManager
import com.zaltavik.util.ThemeManager
import kotlinx.coroutines.launch

/**
 * The movies home: the announcement, a hero pager of the trending titles, continue watching, genre
 * chips, the Trending, New Releases, Top Rated, Bollywood and K-Drama rows, then one row per genre.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun MoviesScreen(navController: NavController) {
    val context = LocalContext.current
    // `viewModel()` returns the same instance for this navigation entry across recompositions and
    // configuration changes, so loaded lists are not refetched just because the screen recomposes.
    val viewModel: MoviesViewModel = viewModel()
    val theme by ThemeManager.theme.collectAsState()
    val scope = rememberCoroutineScope()
    // Remembered once per screen; it receives both the shimmer value and the pager's scroll state.
    val animationController = remember { SharedAnimationController() }
    // Runs from 0 to 1 over 3000ms in a straight line and then repeats; for example, at 1500ms
    // into a cycle the value is 0.5.
    val shimmer = rememberInfiniteTransition(label = "shimmer")
        .animateFloat(0f, 1f, infiniteRepeatable(tween(3000, easing = LinearEasing)), label = "shimmer")
    // Keyed on Unit, so a single collector copies each new shimmer value into the shared
    // controller for as long as the screen is shown.
    LaunchedEffect(Unit) { snapshotFlow { shimmer.value }.collect { animationController.globalShimmer = it } }

    // Every flag starts true, so rows show skeletons and the hero shows a spinner before the first
    // load reports back.
    val bannerLoading = remember { mutableStateOf(true) }
    val trendingLoading = remember { mutableStateOf(true) }
    val newLoading = remember { mutableStateOf(true) }
    val topRatedLoading = remember { mutableStateOf(true) }
    val bollywoodLoading = remember { mutableStateOf(true) }
    val koreanLoading = remember { mutableStateOf(true) }
    // One flag per genre id, using the same keys as `genreLists`, all starting as loading.
    val genreLoading = remember { mutableStateOf(viewModel.genreLists.mapValues { true }) }
    // Retry counter: the hero's Retry button increments it.
    var loads by remember { mutableIntStateOf(0) }
    // Keyed on `loads`, so each increment cancels the loaders still running and starts a new set.
    // On the first composition the loads run once.
    LaunchedEffect(loads) {
        // All flags are reset to true before relaunching, so a retry brings back the spinner and
        // skeletons instead of an error or empty state.
        listOf(bannerLoading, trendingLoading, newLoading, topRatedLoading, bollywoodLoading, koreanLoading).forEach { it.value = true }
        genreLoading.value = viewModel.genreLists.mapValues { true }
        // The hero banner and the Trending row come from the same list, so one loader receives
        // both of their flags.
        launch { loadTrendingMovies(viewModel, bannerLoading, trendingLoading) }
        launch { loadNewReleases(viewModel, newLoading) }
        launch { loadTopRated(viewModel, topRatedLoading) }
        launch { loadBollywood(viewModel, bollywoodLoading) }
        launch { loadKorean(viewModel, koreanLoading) }
        // One coroutine per genre key, all running alongside the fixed-row loaders.
        viewModel.genreLists.keys.forEach { launch { loadGenreMovies(it, viewModel, genreLoading) } }
    }

    // The first value comes from the local store and is filtered to movies, so the row can show
    // before any sync.
    val continueWatching = remember { mutableStateOf(ContinueWatchingManager.getAllContinueWatching(context).filter { it.isMovie }) }
    LaunchedEffect(Unit) {
        // When the sync calls back, the local store is read again and filtered the same way.
        ContinueWatchingManager.syncFromFirebase(context) {
            continueWatching.value = ContinueWatchingManager.getAllContinueWatching(context).filter { it.isMovie }
        }
    }

    // A map from movie id to its favorite flag, passed to the hero pages.
    val favoriteStates = remember { mutableStateOf(mapOf<Int, Boolean>()) }
    // The key is a copy of the trending list, so the effect reruns whenever its contents change.
    LaunchedEffect(viewModel.trending.toList()) {
        // Each callback adds one entry; `+=` builds a new map, which makes the hero pages
        // recompose. Entries are added or replaced, never removed.
        viewModel.trending.forEach { movie -> FavoriteManager.isFavorite(movie.id) { favoriteStates.value += movie.id to it } }
    }
    // These four holders are passed into the hero page, which can set them; the login and info
    // dialogs at the end of this function read them.
    val showLoginDialog = remember { mutableStateOf(false) }
    val selectedMovie = remember { mutableStateOf<Movie?>(null) }
    val movieOverview = remember { mutableStateOf("") }
    val showInfoDialog = remember { mutableStateOf(false) }
    val heroPage = HeroBannerPage(
        viewModel.trending, favoriteStates, animationController, theme, navController, context, scope,
        showLoginDialog, selectedMovie, movieOverview, showInfoDialog
    )
    val pagerState = rememberPagerState()
    // Each change of the pager's scrolling state is passed to the shared controller.
    LaunchedEffect(pagerState.isScrollInProgress) { animationController.onScrollStateChanged(pagerState.isScrollInProgress) }

    val announcement by AnnouncementManager.announcement.collectAsState()
    val announcementDismissed by AnnouncementManager.isDismissed.collectAsState()
    // Built once. Each chip's colour goes from section to genre id to colour; for example, ACTION
    // maps to 28 and then to the Action colour.
    val categories = remember {
        movieGenreSections.map { (type, title) -> CategoryItem(title, Icons.Filled.LocalMovies, getGenreColor(getSectionGenreId(type))) }
    }

    // The test tags on this list, the hero box and each row let UI tests find them.
    LazyColumn(Modifier.fillMaxSize().background(theme.backgroundColor).testTag("moviesHome")) {
        // Shown only when an announcement exists, it has not been dismissed, and its `showOn`
        // value is "both" or "movies".
        announcement?.takeIf { !announcementDismissed && it.showOn in listOf("both", "movies") }?.let {
            item { AnnouncementBanner(it, context) }
        }
        item {
            Box(Modifier.fillMaxWidth().height(500.dp).testTag("hero"), contentAlignment = Alignment.Center) {
                // Loaded titles take priority, so a reload keeps the pager visible. The spinner
                // shows only while nothing is loaded. The error and Retry view appears once
                // loading has finished with an empty list.
                when {
                    viewModel.trending.isNotEmpty() -> HorizontalPager(count = viewModel.trending.size, state = pagerState) { page ->
                        heroPage(this, page)
                    }
                    bannerLoading.value -> CircularProgressIndicator(color = theme.primaryColor)
                    else -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Couldn't load movies", color = theme.textPrimary, fontFamily = montserratBold, fontSize = 18.sp)
                        Text("Check your connection and try again.", color = theme.textSecondary, modifier = Modifier.padding(8.dp))
                        // Incrementing `loads` relaunches every loader through the effect keyed on
                        // it.
                        Button(onClick = { loads++ }) { Text("Retry") }
                    }
                }
            }
        }
        // Read once, so the row check and the item content use the same list.
        val watching = continueWatching.value
        // Loading is passed as false, so an empty continue-watching list removes the row instead
        // of showing skeletons.
        movieRow("Continue Watching", watching, false, shimmer) {
            val content = CompactContinueWatchingItemContent(watching, navController, context, theme, continueWatching)
            items(watching.size) { content(this, it) }
        }
        item {
            val chip = CategoryItemContent(categories, theme, navController)
            LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                items(categories.size) { chip(this, it) }
            }
        }
        // The row's items are the trending cards followed by one See All card.
        movieRow("Trending Now", viewModel.trending, trendingLoading.value, shimmer) {
            itemsIndexed(viewModel.trending) { index, movie -> OptimizedTrendingItemsIndexedContent(movie, index, navController, theme) }
            item { OptimizedTrendingSeeAllItem(navController, theme) }
        }
        movieRow("New Releases", viewModel.newReleases, newLoading.value, shimmer) {
            items(viewModel.newReleases.size) { OptimizedStandardItemContent(viewModel.newReleases[it], navController, theme) }
            // The title and section type are passed to the See All item.
            item { OptimizedStandardSeeAllItem(navController, "New Releases", theme, SectionType.NEW_RELEASES) }
        }
        movieRow("Top Rated", viewModel.topRated, topRatedLoading.value, shimmer) {
            items(viewModel.topRated.size) { OptimizedTopRatedItemContent(viewModel.topRated[it], navController, theme) }
            item { OptimizedTopRatedSeeAllItem(navController, theme) }
        }
        movieRow("Bollywood", viewModel.bollywood, bollywoodLoading.value, shimmer) {
            val content = BollywoodItemContent(viewModel.bollywood, navController, theme)
            items(viewModel.bollywood.size) { content(this, it) }
            item { BollywoodSeeAllItem(navController, theme)(this) }
        }
        movieRow("K-Drama", viewModel.korean, koreanLoading.value, shimmer) {
            val content = KDramaSectionItemContent(viewModel.korean, navController, theme)
            items(viewModel.korean.size) { content(this, it) }
            item { OptimizedKDramaSeeMoreItem(navController, theme)(this) }
        }
        // The layout is chosen by position: Action (0) carousel, Comedy (1) compact, Drama (2)
        // wide, Horror (3) spotlight, Romance (4) standard, then Sci-Fi (5 % 5 = 0) starts the
        // cycle again with a carousel.
        movieGenreSections.forEachIndexed { index, (type, title) ->
            val genreId = getSectionGenreId(type)
            // `getValue` throws if a genre id is missing, so `genreLists` must have an entry for
            // every section in `movieGenreSections`.
            val movies = viewModel.genreLists.getValue(genreId)
            // A genre id without a flag counts as not loading, so its row is omitted while its
            // list is empty.
            movieRow(title, movies, genreLoading.value[genreId] == true, shimmer) {
                when (index % 5) {
                    0 -> {
                        val content = CarouselItemContent(movies, navController, theme)
                        items(movies.size) { content(this, it) }
                        item { CarouselSeeAllItem(navController, title, theme, type)(this) }
                    }
                    1 -> {
                        val content = CompactItemContent(movies, navController, theme)
                        items(movies.size) { content(this, it) }
                        item { CompactSeeAllItem(navController, title, theme, type)(this) }
                    }
                    2 -> {
                        items(movies.size) { OptimizedWideSectionItem(movies, it, navController, theme) }
                        item { OptimizedSeeAllItem(navController, title, theme, type) }
                    }
                    3 -> {
                        val content = MovieSectionSpotlightItem(movies, navController, getGenreColor(genreId), theme)
                        items(movies.size) { content(this, it) }
                        item { OptimizedMovieSeeAllItem(navController, title, theme, getGenreColor(genreId))(this) }
                    }
                    else -> {
                        items(movies.size) { OptimizedStandardItemContent(movies[it], navController, theme) }
                        item { OptimizedStandardSeeAllItem(navController, title, theme, type) }
                    }
                }
            }
        }
    }

    // The dialog checks its flag itself, so it can be called unconditionally on every composition.
    LoginToWatchDialog(showLoginDialog, theme)
    // The info dialog needs both a selected movie and the show flag. Closing it clears only the
    // flag and keeps the selected movie.
    selectedMovie.value?.takeIf { showInfoDialog.value }?.let { movie ->
        AlertDialog(
            onDismissRequest = { showInfoDialog.value = false },
            title = { Text(movie.title, color = theme.textPrimary, fontFamily = montserratBold) },
            text = { Text(movieOverview.value, color = theme.textSecondary) },
            confirmButton = {
                TextButton(onClick = { showInfoDialog.value = false }, content = ComposableSingletons.MoviesScreenKt.closeText)
            },
            containerColor = theme.surfaceColor
        )
    }
}

/** A titled row: skeleton cards while [loading] with nothing to show yet, left out when it stays empty. */
private fun LazyListScope.movieRow(
    title: String, movies: List<Any>, loading: Boolean, shimmer: State<Float>, content: LazyListScope.() -> Unit
) {
    // A row that finished loading with nothing is left out entirely. For example, a failed
    // Bollywood load leaves no Bollywood heading behind.
    if (movies.isEmpty() && !loading) return
    // The title is the lazy item key. Keys must be unique within one LazyColumn, so two rows with
    // the same title would clash.
    item(key = title) {
        Column(Modifier.padding(top = 16.dp)) {
            Text(title, color = Color.White, fontFamily = montserratBold, fontSize = 18.sp, modifier = Modifier.padding(horizontal = 16.dp))
            LazyRow(
                Modifier.testTag(title), contentPadding = PaddingValues(16.dp, 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // An empty list at this point means still loading, so four placeholder cards are
                // shown. A non-empty list shows its content even while a reload runs.
                if (movies.isEmpty()) items(4) { SkeletonCard(shimmer) } else content()
            }
        }
    }
}

/** The announcement from `Announcement` (movies and series homes): title, message, its action button and, if allowed, a dismiss button. */
@Composable
internal fun AnnouncementBanner(announcement: Announcement, context: Context) {
    // Padding is applied before and after the background, which gives a 16dp outer margin around a
    // coloured box whose content is inset another 16dp.
    Column(
        Modifier.fillMaxWidth().padding(16.dp).background(announcement.backgroundColor, RoundedCornerShape(16.dp)).padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(announcement.title, color = announcement.textColor, fontFamily = montserratBold, fontSize = 16.sp, modifier = Modifier.weight(1f))
            // The close button appears only for dismissible announcements. Dismissing goes through
            // `AnnouncementManager`, whose dismissed state the homes collect to hide the banner.
            if (announcement.dismissible) {
                IconButton(onClick = { AnnouncementManager.dismissAnnouncement() }) {
                    Icon(Icons.Filled.Close, contentDescription = "Dismiss", tint = announcement.textColor)
                }
            }
        }
        Text(announcement.message, color = announcement.textColor, fontSize = 14.sp)
        // With no action button defined, only the title and message are shown.
        announcement.actionButton?.let { action ->
            Button(
                onClick = { if (action.url.isNotEmpty()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.url))) },
                colors = ButtonDefaults.buttonColors(containerColor = announcement.textColor),
                modifier = Modifier.padding(top = 10.dp)
            ) { Text(action.text, color = announcement.backgroundColor, fontFamily = montserratBold) }
        }
    }
}

/** The "Login to Watch!" prompt of the movies and series homes; its login opens [SignupActivity]. */
@Composable
internal fun LoginToWatchDialog(showLoginDialog: MutableState<Boolean>, theme: AppTheme) {
    // The context is taken from composition, so the sign-up activity is started from the screen
    // hosting the dialog.
    val context = LocalContext.current
    // Nothing is composed while the flag is false. The dialog's own buttons and dismissal all set
    // it back to false.
    if (showLoginDialog.value) {
        AlertDialog(
            onDismissRequest = { showLoginDialog.value = false },
            icon = ComposableSingletons.MoviesScreenKt.loginDialogIcon,
            title = ComposableSingletons.MoviesScreenKt.loginDialogTitle,
            text = ComposableSingletons.MoviesScreenKt.loginDialogText,
            confirmButton = {
                Button(
                    onClick = {
                        showLoginDialog.value = false
                        context.startActivity(Intent(context, SignupActivity::class.java))
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = theme.primaryColor),
                    content = ComposableSingletons.MoviesScreenKt.loginNowText
                )
            },
            dismissButton = {
                TextButton(onClick = { showLoginDialog.value = false }, content = ComposableSingletons.MoviesScreenKt.cancelText)
            },
            containerColor = theme.surfaceColor
        )
    }
}
