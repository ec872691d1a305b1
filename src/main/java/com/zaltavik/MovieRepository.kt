/*
 * Builds TMDB request URLs and turns them into `Movie` lists. List calls go through the top-level
 * `fetchSeries` function, and every list reached through `movies` gets its items flagged as
 * movies; series calls return what `fetchSeries` gives. Detail lookups call the API directly with
 * the shared OkHttp client on the IO dispatcher and turn any failure into null. `url` reads
 * `baseUrl` on each call, so a system property set at runtime applies to the next request.
 */
package com.zaltavik

import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Movie and series lists from the TMDB API. Bollywood is Hindi-language, Korean is `ko`, Hollywood
 * is English-language discover.
 */
object MovieRepository {

    /** The API's base URL: the one setting a run points at another server. */
    val baseUrl: String get() = System.getProperty("tmdb.base.url", "https://api.themoviedb.org/3")

    /**
     * Sent as the `api_key` query parameter on every URL built by `url`.
     */
    private const val API_KEY = "YOUR_TMDB_API_KEY"

    /**
     * One shared client, with a 15s connect timeout and a 20s read timeout. `fetchMovieDetails`
     * uses it directly.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /** Full URL of an API path with the key and the given query parameters. */
    fun url(path: String, vararg params: Pair<String, Any>): String =
        "$baseUrl$path?api_key=$API_KEY" + params.joinToString("") { "&${it.first}=${it.second}" }

    /** A list of series (or of any TMDB results) from a full URL. */
    suspend fun fetchSeries(url: String): List<Movie> = com.zaltavik.fetchSeries(url)

    /**
     * `fetchSeries` serves both movies and series, so movie lists are flagged after fetching.
     * `onEach` sets the flag on each item and returns the same list.
     */
    private suspend fun movies(path: String, vararg params: Pair<String, Any>): List<Movie> =
        fetchSeries(url(path, *params)).onEach { it.isMovie = true }

    /**
     * All "discover" lists go to /discover/movie with the given filters. For example, `("page" to
     * 2)` adds "&page=2" to the URL.
     */
    private suspend fun discover(vararg params: Pair<String, Any>) =
        movies("/discover/movie", *params)

    /**
     * An ISO yyyy-MM-dd date from the device clock and time zone. It is used as an upper bound so
     * titles dated in the future are left out.
     */
    private fun today() = LocalDate.now().toString()

    suspend fun getTrendingMovies() = movies("/trending/movie/week")
    /**
     * Newest releases first, but only up to today, so announced titles with future dates don't
     * fill the list.
     */
    suspend fun getNewlyReleasedMovies() =
        discover("sort_by" to "primary_release_date.desc", "primary_release_date.lte" to today())
    suspend fun getTopRatedMovies() = movies("/movie/top_rated")
    /**
     * The page defaults to 1, the API's first page.
     */
    suspend fun getBollywoodMovies(page: Int = 1) =
        discover("with_original_language" to "hi", "sort_by" to "popularity.desc", "page" to page)
    suspend fun getKoreanMovies(page: Int = 1) =
        discover("with_original_language" to "ko", "sort_by" to "popularity.desc", "page" to page)
    /**
     * No language filter, unlike the Hollywood variants below, which add
     * "with_original_language=en".
     */
    suspend fun getMoviesByGenre(genreId: Int) =
        discover("with_genres" to genreId, "sort_by" to "popularity.desc")
    suspend fun getBollywoodMoviesByGenre(genreId: Int, page: Int) = discover(
        "with_original_language" to "hi", "with_genres" to genreId, "sort_by" to "popularity.desc", "page" to page
    )
    suspend fun getMoviesByGenreHollywood(genreId: Int, page: Int) = discover(
        "with_original_language" to "en", "with_genres" to genreId, "sort_by" to "popularity.desc", "page" to page
    )
    suspend fun getTrendingMoviesHollywood(page: Int) =
        discover("with_original_language" to "en", "sort_by" to "popularity.desc", "page" to page)
    suspend fun getNewlyReleasedMoviesHollywood(page: Int) = discover(
        "with_original_language" to "en", "sort_by" to "primary_release_date.desc",
        "primary_release_date.lte" to today(), "page" to page
    )
    /**
     * Sorted only by average vote, with no vote-count filter added.
     */
    suspend fun getTopRatedMoviesHollywood(page: Int) =
        discover("with_original_language" to "en", "sort_by" to "vote_average.desc", "page" to page)

    /**
     * The series lists skip `movies`, so their items keep whatever movie flag `fetchSeries` sets.
     */
    suspend fun getTrendingSeries() = fetchSeries(url("/trending/tv/week"))
    suspend fun getNewlyReleasedSeries() = fetchSeries(
        url("/discover/tv", "sort_by" to "first_air_date.desc", "first_air_date.lte" to today())
    )
    suspend fun getKoreanSeries() =
        fetchSeries(url("/discover/tv", "with_original_language" to "ko", "sort_by" to "popularity.desc"))
    suspend fun getSeriesByGenre(genreId: Int) =
        fetchSeries(url("/discover/tv", "with_genres" to genreId, "sort_by" to "popularity.desc"))

    /** One from each list in turn, starting with [first]; the longer list's rest follows. */
    fun alternateMovies(first: List<Movie>, second: List<Movie>): List<Movie> =
        (0 until maxOf(first.size, second.size)).flatMap { listOfNotNull(first.getOrNull(it), second.getOrNull(it)) }

    /** A movie's details, or null when the API doesn't answer with one. */
    suspend fun fetchMovieDetails(id: Int): Movie? = withContext(Dispatchers.IO) {
        // Any exception is printed and turned into null, including network errors, unreadable JSON
        // or a missing "id".
        try {
            // `use` closes the response after the body has been read, including on the early null
            // return.
            client.newCall(Request.Builder().url(url("/movie/$id")).build()).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                // The body is read as a single string and parsed as one JSON object.
                val obj = JSONObject(response.body!!.string())
                // Only "id" is required, since `getInt` throws and that leads to null. A missing
                // poster becomes the empty string, while a missing backdrop or date stays null.
                // The title and overview fall back to "Unknown Title" and "".
                Movie(
                    id = obj.getInt("id"),
                    title = obj.optString("title", "Unknown Title"),
                    posterPath = obj.optStringOrNull("poster_path") ?: "",
                    backdropPath = obj.optStringOrNull("backdrop_path"),
                    releaseDate = obj.optStringOrNull("release_date"),
                    overview = obj.optString("overview", ""),
                    rating = obj.optDouble("vote_average", 0.0)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * An empty overview is turned into null, so callers need only a null check to know there is no
     * text to show.
     */
    suspend fun fetchMovieOverview(id: Int): String? = fetchMovieDetails(id)?.overview?.ifEmpty { null }
}
