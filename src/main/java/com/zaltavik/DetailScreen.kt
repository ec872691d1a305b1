/*
 * Loads and shows one movie's detail page. Four loaders fetch the details, cast, similar titles
 * and trailer key, the last two through movieJson, which reads raw JSON with the repository's HTTP
 * client on the IO dispatcher. DetailScreen starts four async jobs in one coroutineScope and fills
 * its state from them in turn; an IOException marks the load failed. Until the movie arrives the
 * screen shows a spinner, or an error with a back button; after that, a LazyColumn shows the
 * header, actions and overview, plus cast and similar rows when those are non-empty.
 */
package com.zaltavik

import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.FavoriteBorder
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.firebase.auth.FirebaseAuth
import com.zaltavik.components.EnhancedAsyncImage
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratMedium
import com.zaltavik.ui.theme.montserratRegular
import com.zaltavik.util.ContinueWatchingItem
import com.zaltavik.util.ContinueWatchingManager
import com.zaltavik.util.FavoriteItem
import com.zaltavik.util.FavoriteManager
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/** A movie's details; throws [IOException] when the API has none for [movieId]. */
suspend fun fetchMovieDetails(movieId: Int): Movie =
    MovieRepository.fetchMovieDetails(movieId) ?: throw IOException("Movie $movieId could not be loaded")

/** The JSON answer of an API path, or null when there is none. */
private suspend fun movieJson(path: String): JSONObject? = withContext(Dispatchers.IO) {
    // Any exception, whether network, missing body or malformed JSON, is logged and becomes null,
    // and a non-2xx reply also gives null, so callers see only "no data". use closes the response
    // in every case.
    try {
        MovieRepository.client.newCall(Request.Builder().url(MovieRepository.url(path)).build()).execute().use {
            // body!! throws on a missing body, which the catch below handles like any other error.
            if (it.isSuccessful) JSONObject(it.body!!.string()) else null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/** Up to 20 of a movie's cast as (name, photo URL); empty when the credits can't be had. */
suspend fun fetchCast(movieId: Int): List<Pair<String, String>> {
    // A failed request and a reply without a "cast" array both end here with an empty list.
    val cast = movieJson("/movie/$movieId/credits")?.optJSONArray("cast") ?: return emptyList()
    // Nameless entries are filtered before take(20), so up to 20 named members are kept. A null
    // profile_path gives an empty photo URL; otherwise the path is appended to the w500 image
    // base.
    return (0 until cast.length()).map { cast.getJSONObject(it) }.filter { it.optString("name").isNotEmpty() }.take(20)
        .map { it.getString("name") to if (it.isNull("profile_path")) "" else "https://image.tmdb.org/t/p/w500${it.getString("profile_path")}" }
}

/**
 * fetchSeries is reused for the similar list, so isMovie is forced to true on each result; onEach
 * returns the same list.
 */
suspend fun fetchSimilarMovies(movieId: Int): List<Movie> =
    MovieRepository.fetchSeries(MovieRepository.url("/movie/$movieId/similar")).onEach { it.isMovie = true }

/** The YouTube key of a movie's trailer, else of a teaser, else of any video; "" when there is none. */
suspend fun fetchTrailerKey(movieId: Int): String {
    // Returns "" instead of null so callers only need an isNotEmpty check.
    val videos = movieJson("/movie/$movieId/videos")?.optJSONArray("results") ?: return ""
    val youtube = (0 until videos.length()).map { videos.getJSONObject(it) }
        .filter { it.optString("site") == "YouTube" && it.optString("key").isNotEmpty() }
    // Three passes in order of preference, each keeping the API's order. For example, [Teaser A,
    // Trailer B] gives B, and [Clip C] alone gives C.
    return (youtube.firstOrNull { it.optString("type") == "Trailer" } ?: youtube.firstOrNull { it.optString("type") == "Teaser" }
        ?: youtube.firstOrNull())?.getString("key") ?: ""
}

/**
 * A movie's page: backdrop, title, rating, overview, play, trailer, favourite and download, the cast
 * and similar titles. Favourites and downloads ask a signed-out user to log in.
 */
@Composable
fun DetailScreen(movieId: Int, navController: NavController) {
    val context = LocalContext.current
    var movie by remember { mutableStateOf<Movie?>(null) }
    var cast by remember { mutableStateOf(emptyList<Pair<String, String>>()) }
    var related by remember { mutableStateOf(emptyList<Movie>()) }
    var trailerKey by remember { mutableStateOf("") }
    // Turns true only on an IOException; together with movie == null it chooses between the
    // spinner and the error view.
    var failed by remember { mutableStateOf(false) }
    var isFavorite by remember { mutableStateOf(false) }
    var showLoginDialog by remember { mutableStateOf(false) }

    // Keyed by movieId, so a new id cancels the running load and starts another.
    LaunchedEffect(movieId) {
        try {
            // coroutineScope waits for all four children; if one throws, the others are cancelled
            // and the exception is rethrown here.
            coroutineScope {
                val details = async { MovieDeferred(movieId)(this) }
                val actors = async { CastDeferred(movieId)(this) }
                val similar = async { RelatedDeferred(movieId)(this) }
                val trailer = async { TrailerDeferred(movieId)(this) }
                // movie is set as soon as its await returns, so the page can show before the later
                // awaits complete; each remaining row appears once its value is assigned.
                movie = details.await()
                cast = actors.await()
                related = similar.await()
                trailerKey = trailer.await()
            }
            // Favourite state is asked for only after all four loads finish, and is set whenever
            // the callback answers.
            FavoriteManager.isFavorite(movieId) { isFavorite = it }
        } catch (e: IOException) {
            // Only IOException is caught here; other exception types leave the effect uncaught.
            failed = true
        }
    }

    // A local copy lets the compiler smart-cast the movie to non-null for the rest of the
    // function.
    val current = movie
    if (current == null) {
        Column(
            Modifier.fillMaxSize().background(StreamifyColors.BgPrimary).padding(24.dp),
            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (!failed) CircularProgressIndicator(color = StreamifyColors.Primary)
            else {
                Text("Couldn't load this movie", color = Color.White, fontSize = 18.sp, fontFamily = montserratBold)
                Text("Check your connection and try again.", color = StreamifyColors.TextSecondary, modifier = Modifier.padding(8.dp))
                Button(onClick = { navController.popBackStack() }) { Text("Go back") }
            }
        }
        // Returning early skips the page and the login dialog while there is no movie.
        return
    }

    // Read once per composition, so signing in elsewhere shows here only on the next
    // recomposition.
    val signedIn = FirebaseAuth.getInstance().currentUser != null
    LazyColumn(Modifier.fillMaxSize().background(StreamifyColors.BgPrimary)) {
        item {
            Box(Modifier.fillMaxWidth().height(300.dp)) {
                // Uses the backdrop when there is one, otherwise the poster.
                EnhancedAsyncImage(current.backdropPath ?: current.posterPath, current.title, Modifier.fillMaxSize(), isOriginal = true)
                // The gradient fades the image into the page background behind the title below.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, StreamifyColors.BgPrimary))))
                IconButton(onClick = { navController.popBackStack() }, modifier = Modifier.padding(8.dp)) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                }
            }
        }
        item {
            Column(Modifier.padding(horizontal = 20.dp)) {
                Text(current.title, color = Color.White, fontSize = 26.sp, fontFamily = montserratBold)
                // take(4) keeps the year of the release date, and listOfNotNull drops a missing
                // date; a rating of 7.456 shows as ★ 7.5.
                Text(
                    listOfNotNull(current.releaseDate?.take(4), "★ %.1f".format(current.rating)).joinToString("  ·  "),
                    color = StreamifyColors.Rating, fontSize = 13.sp, fontFamily = montserratMedium, modifier = Modifier.padding(vertical = 6.dp)
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The movie is saved to continue-watching before the player activity starts.
                    Button(
                        onClick = {
                            ContinueWatchingManager.saveItem(context, ContinueWatchingItem(current.id, current.title, current.posterPath, isMovie = true))
                            context.startActivity(Intent(context, PlayerActivity::class.java).putExtra("movieId", current.id))
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = StreamifyColors.Primary)
                    ) {
                        Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = Color.White)
                        Text("Play", color = Color.White, fontFamily = montserratBold)
                    }
                    // The trailer button appears only when a key was found, and it opens the video
                    // through an ACTION_VIEW intent.
                    if (trailerKey.isNotEmpty()) {
                        TextButton(onClick = {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$trailerKey")))
                        }) { Text("Trailer", color = Color.White, fontFamily = montserratMedium) }
                    }
                    // A signed-out tap opens the login dialog instead of changing favourites.
                    IconButton(onClick = {
                        if (!signedIn) showLoginDialog = true
                        else {
                            if (isFavorite) FavoriteManager.removeFavorite(current.id)
                            else FavoriteManager.saveFavorite(FavoriteItem(current.id, current.title, current.posterPath, isMovie = true))
                            // The flag flips locally right after the call, without waiting for any
                            // result from FavoriteManager.
                            isFavorite = !isFavorite
                        }
                    }) {
                        Icon(
                            if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                            contentDescription = if (isFavorite) "Remove from favorites" else "Add to favorites",
                            tint = if (isFavorite) StreamifyColors.AccentPink else Color.White
                        )
                    }
                    // The download screen gets both the id and the title; a signed-out user gets
                    // the login dialog instead.
                    IconButton(onClick = {
                        if (!signedIn) showLoginDialog = true
                        else context.startActivity(
                            Intent(context, DownloadActivity::class.java).putExtra("movieId", current.id).putExtra("title", current.title)
                        )
                    }) { Icon(Icons.Filled.Download, contentDescription = "Download", tint = Color.White) }
                }
                Text(current.overview, color = StreamifyColors.TextSecondary, fontSize = 14.sp, fontFamily = montserratRegular,
                    modifier = Modifier.padding(top = 8.dp))
            }
        }
        if (cast.isNotEmpty()) item {
            DetailRow("Cast") {
                // Built once per composition of the row, then invoked with the item scope and
                // index for each cast entry.
                val content = CastItemContent(cast)
                items(cast.size) { content(this, it) }
            }
        }
        if (related.isNotEmpty()) item {
            DetailRow("More Like This") {
                // Each similar poster gets a fixed 110dp width.
                items(related.size) { Box(Modifier.width(110.dp)) { IOSGlassPosterItem(related[it], context, navController) } }
            }
        }
    }

    // Confirming closes the dialog and opens SignupActivity; dismissing only closes it.
    if (showLoginDialog) {
        AlertDialog(
            onDismissRequest = { showLoginDialog = false },
            title = DetailScreenSingletons.loginRequiredTitle,
            text = DetailScreenSingletons.loginRequiredText,
            confirmButton = {
                Button(onClick = {
                    showLoginDialog = false
                    context.startActivity(Intent(context, SignupActivity::class.java))
                }, content = DetailScreenSingletons.loginText)
            },
            dismissButton = { TextButton(onClick = { showLoginDialog = false }, content = DetailScreenSingletons.cancelText) },
            containerColor = StreamifyColors.BgElevated
        )
    }
}

/** A titled horizontal row of the detail page. */
@Composable
private fun DetailRow(title: String, content: LazyListScope.() -> Unit) {
    // The row's 20dp horizontal content padding lines its first item up with the 20dp-padded
    // title.
    Column(Modifier.padding(top = 20.dp)) {
        Text(title, color = Color.White, fontSize = 18.sp, fontFamily = montserratBold, modifier = Modifier.padding(horizontal = 20.dp))
        LazyRow(contentPadding = PaddingValues(20.dp, 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), content = content)
    }
}
