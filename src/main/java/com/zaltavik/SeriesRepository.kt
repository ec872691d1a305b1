/*
 * Loads TV series data from the TMDB HTTP API through one shared OkHttp client and maps the JSON
 * into SeriesDetail, Movie, Actor, Season and Episode values. Each public fetch switches to
 * Dispatchers.IO and first checks its own ConcurrentHashMap cache, keyed by series id or by a
 * composed string. On a miss it calls executeRequest, parses the body, stores the result with the
 * current time and returns it. Each fetch catches exceptions, prints them and returns null, an
 * empty string or an empty list instead. The batch functions start these fetches in parallel with
 * async, and clearOldCache or clearAllCache can prune the shared caches.
 */
package com.zaltavik

import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Series data repository backed by TMDB, with in-memory caching.
 */
object SeriesRepository {

    /**
     * Appended as the api_key query parameter to every URL built below.
     */
    private val apiKey = "YOUR_TMDB_API_KEY"

    // HTTP client shared by all requests
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
        .retryOnConnectionFailure(true)
        .addNetworkInterceptor { chain ->
            val request = chain.request().newBuilder()
                .removeHeader("Accept-Encoding")
                .removeHeader("User-Agent")
                .build()
            // Network interceptors run after OkHttp has added its default headers, so removing
            // Accept-Encoding and User-Agent here strips them from the request actually sent on
            // the wire.
            chain.proceed(request)
        }
        .build()

    // In-memory caches for repeated requests, safe for the parallel fetches below
    private val seriesCache = ConcurrentHashMap<String, CacheEntry<SeriesDetail>>()
    /**
     * Trailer keys live three times as long as the other caches (30 minutes), both at lookup and
     * in clearOldCache.
     */
    private val trailerCache = ConcurrentHashMap<Int, CacheEntry<String>>()
    private val castCache = ConcurrentHashMap<Int, CacheEntry<List<Actor>>>()
    private val similarCache = ConcurrentHashMap<Int, CacheEntry<List<Movie>>>()
    private val seasonsCache = ConcurrentHashMap<Int, CacheEntry<List<Season>>>()
    /**
     * Keyed by "<seriesId>_<seasonNumber>", e.g. series 42 season 3 gives "42_3", so each season
     * of a series is cached separately.
     */
    private val episodesCache = ConcurrentHashMap<String, CacheEntry<List<Episode>>>()
    /**
     * Lifetime in milliseconds: 10 × 60 × 1000 = 600000. A cached entry is served only while its
     * age is strictly less than this, or three times this for trailers.
     */
    private const val CACHE_DURATION = 10 * 60 * 1000L  // 10 minutes

    /**
     * Pairs a cached value with the System.currentTimeMillis() of its fetch; entries are replaced
     * whole by later puts, never changed in place.
     */
    private data class CacheEntry<T>(val data: T, val timestamp: Long)

    // ==================== Series Fetching ====================

    /**
     * Fetch full series details
     */
    suspend fun fetchSeriesDetails(seriesId: Int): SeriesDetail? = withContext(Dispatchers.IO) {
        try {
            val cacheKey = "series_$seriesId"
            // The same timestamp drives the expiry check and is stored with the new entry, so a
            // fresh entry's age counts from before the request was sent.
            val currentTime = System.currentTimeMillis()

            // Check cache first
            seriesCache[cacheKey]?.let {
                // An expired entry is not removed here; it is overwritten after a successful
                // refetch or left in place if the refetch fails. Two concurrent calls for the same
                // id can both miss and both request, and the later put wins.
                if (currentTime - it.timestamp < CACHE_DURATION) return@withContext it.data
            }

            val url = "${MovieRepository.baseUrl}/tv/$seriesId?api_key=$apiKey"
            // A failed or non-2xx request returns null without caching anything, so the next call
            // tries the network again.
            val response = executeRequest(url) ?: return@withContext null

            val obj = JSONObject(response)
            // getInt throws if id is missing or not numeric, and the catch below turns that into
            // null. Other fields fall back to defaults, e.g. totalSeasons becomes 1 when
            // number_of_seasons is absent.
            val result = SeriesDetail(
                id = obj.getInt("id"),
                title = obj.optString("name", "Unknown Title"),
                posterPath = obj.optStringOrNull("poster_path") ?: "",
                overview = obj.optString("overview", "No overview available"),
                rating = obj.optDouble("vote_average", 0.0),
                totalSeasons = obj.optInt("number_of_seasons", 1)
            )

            seriesCache[cacheKey] = CacheEntry(result, currentTime)
            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Fetch series trailer key, cached for 30 minutes
     */
    suspend fun fetchTrailerKey(seriesId: Int): String = withContext(Dispatchers.IO) {
        try {
            val currentTime = System.currentTimeMillis()

            // Check cache
            trailerCache[seriesId]?.let {
                // CACHE_DURATION * 3 = 1800000 ms, i.e. 30 minutes.
                if (currentTime - it.timestamp < CACHE_DURATION * 3) return@withContext it.data
            }

            val url = "${MovieRepository.baseUrl}/tv/$seriesId/videos?api_key=$apiKey"
            // A request failure returns an empty key without caching it, unlike the no-video case
            // further down.
            val response = executeRequest(url) ?: return@withContext ""

            val obj = JSONObject(response)
            val array = obj.optJSONArray("results") ?: return@withContext ""

            // Prioritize trailers, then teasers, then clips
            for (type in arrayOf("Trailer", "Teaser", "Clip")) {
                // With the type loop outside, type order beats array order: a Teaser at index 0
                // loses to a Trailer at index 5. Only YouTube entries with a non-empty key count.
                for (i in 0 until array.length()) {
                    val video = array.getJSONObject(i)
                    if (video.optString("site") == "YouTube" && video.optString("type") == type) {
                        val key = video.optString("key", "")
                        if (key.isNotEmpty()) {
                            trailerCache[seriesId] = CacheEntry(key, currentTime)
                            return@withContext key
                        }
                    }
                }
            }

            // Fallback to any YouTube video
            for (i in 0 until array.length()) {
                // Reached only when no YouTube entry of those three types has a key; takes the
                // first YouTube entry with a non-empty key of any other type.
                val video = array.getJSONObject(i)
                if (video.optString("site") == "YouTube") {
                    val key = video.optString("key", "")
                    if (key.isNotEmpty()) {
                        trailerCache[seriesId] = CacheEntry(key, currentTime)
                        return@withContext key
                    }
                }
            }

            // The empty key is cached as well, so a series with no usable YouTube video is not
            // requested again for 30 minutes.
            trailerCache[seriesId] = CacheEntry("", currentTime)
            ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Fetch cast
     */
    suspend fun fetchCast(seriesId: Int): List<Actor> = withContext(Dispatchers.IO) {
        try {
            val currentTime = System.currentTimeMillis()

            // Same freshness rule as the series cache: ten minutes, and stale entries stay until a
            // successful refetch replaces them.
            castCache[seriesId]?.let {
                if (currentTime - it.timestamp < CACHE_DURATION) return@withContext it.data
            }

            val url = "${MovieRepository.baseUrl}/tv/$seriesId/credits?api_key=$apiKey"
            val response = executeRequest(url) ?: return@withContext emptyList()

            val obj = JSONObject(response)
            val array = obj.optJSONArray("cast") ?: return@withContext emptyList()

            val actors = mutableListOf<Actor>()
            // Limit to 20 actors
            val limit = minOf(array.length(), 20)

            // Only the first 20 array entries are examined and nameless ones are skipped, so 25
            // entries with 2 nameless among the first 20 yield 18 actors.
            for (i in 0 until limit) {
                val actor = array.getJSONObject(i)
                val name = actor.optString("name", "")
                val profilePath = actor.optString("profile_path", "")
                if (name.isNotEmpty()) {
                    actors.add(Actor(name, profilePath))
                }
            }

            // An empty list from a valid response with no named actors is cached like any other
            // result.
            castCache[seriesId] = CacheEntry(actors, currentTime)
            actors
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Fetch similar series
     */
    suspend fun fetchSimilarSeries(seriesId: Int): List<Movie> = withContext(Dispatchers.IO) {
        try {
            val currentTime = System.currentTimeMillis()

            similarCache[seriesId]?.let {
                if (currentTime - it.timestamp < CACHE_DURATION) return@withContext it.data
            }

            val url = "${MovieRepository.baseUrl}/tv/$seriesId/similar?api_key=$apiKey"
            val response = executeRequest(url) ?: return@withContext emptyList()

            val obj = JSONObject(response)
            val array = obj.optJSONArray("results") ?: return@withContext emptyList()

            val similar = mutableListOf<Movie>()
            // Limit to 12 items
            val limit = minOf(array.length(), 12)

            // At most the first 12 results are mapped; the TV fields name and first_air_date fill
            // the Movie title and releaseDate. A result without a numeric id throws, and the catch
            // then returns an empty list for the whole call.
            for (i in 0 until limit) {
                val item = array.getJSONObject(i)
                similar.add(
                    Movie(
                        id = item.getInt("id"),
                        title = item.optString("name", "Unknown Title"),
                        posterPath = item.optStringOrNull("poster_path") ?: "",
                        backdropPath = item.optStringOrNull("backdrop_path"),
                        releaseDate = item.optStringOrNull("first_air_date"),
                        overview = item.optString("overview", "No description available"),
                        rating = item.optDouble("vote_average", 0.0),
                        false
                    )
                )
            }

            similarCache[seriesId] = CacheEntry(similar, currentTime)
            similar
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    // ==================== Series Search ====================

    /**
     * Search series (results are not cached)
     */
    suspend fun searchSeries(query: String): List<Movie> = withContext(Dispatchers.IO) {
        try {
            // Blank or whitespace-only input returns before any request is made.
            if (query.isBlank()) return@withContext emptyList()

            // URLEncoder uses form encoding, so "  the office " is trimmed to "the office" and
            // sent as the+office.
            val encodedQuery = URLEncoder.encode(query.trim(), "UTF-8")
            val url = "${MovieRepository.baseUrl}/search/tv?api_key=$apiKey&query=$encodedQuery"
            val response = executeRequest(url) ?: return@withContext emptyList()

            val obj = JSONObject(response)
            val array = obj.optJSONArray("results") ?: return@withContext emptyList()

            val length = array.length()
            // Capacity equals the result count because every entry in the response is mapped, with
            // no limit as in the similar list.
            val series = ArrayList<Movie>(length)

            for (i in 0 until length) {
                val item = array.getJSONObject(i)
                series.add(
                    Movie(
                        id = item.getInt("id"),
                        title = item.optString("name", "Unknown Title"),
                        posterPath = item.optStringOrNull("poster_path") ?: "",
                        backdropPath = item.optStringOrNull("backdrop_path"),
                        releaseDate = item.optStringOrNull("first_air_date"),
                        overview = item.optString("overview", "No overview available"),
                        rating = item.optDouble("vote_average", 0.0),
                        false
                    )
                )
            }
            // Stored in no cache, so every search goes to the network.
            series
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    // ==================== Seasons & Episodes ====================

    /**
     * Fetch seasons with caching
     */
    suspend fun fetchSeasons(seriesId: Int): List<Season> = withContext(Dispatchers.IO) {
        try {
            val currentTime = System.currentTimeMillis()

            seasonsCache[seriesId]?.let {
                if (currentTime - it.timestamp < CACHE_DURATION) return@withContext it.data
            }

            // Same endpoint as fetchSeriesDetails, parsed here for its seasons array and cached
            // separately, so fetchCompleteSeriesData sends it twice when both caches miss.
            val url = "${MovieRepository.baseUrl}/tv/$seriesId?api_key=$apiKey"
            val response = executeRequest(url) ?: return@withContext emptyList()

            val obj = JSONObject(response)
            val seasonsArray = obj.optJSONArray("seasons") ?: return@withContext emptyList()

            val seasons = mutableListOf<Season>()
            for (i in 0 until seasonsArray.length()) {
                val season = seasonsArray.getJSONObject(i)
                // A missing season_number also reads as 0. Season 0 is dropped whenever the array
                // has more than one element, so numbers [0, 1, 2] give seasons 1 and 2, while an
                // array holding only season 0 keeps it.
                val seasonNumber = season.optInt("season_number", 0)

                // Skip specials (season 0) if there are other seasons
                if (seasonNumber == 0 && seasonsArray.length() > 1) continue

                // The "Season N" name is used only when the name key is absent.
                seasons.add(
                    Season(
                        seasonNumber = seasonNumber,
                        name = season.optString("name", "Season $seasonNumber"),
                        overview = season.optString("overview", ""),
                        posterPath = season.optString("poster_path", ""),
                        episodeCount = season.optInt("episode_count", 0)
                    )
                )
            }

            seasonsCache[seriesId] = CacheEntry(seasons, currentTime)
            seasons
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Fetch episodes of a season
     */
    suspend fun fetchEpisodes(seriesId: Int, seasonNumber: Int): List<Episode> =
        withContext(Dispatchers.IO) {
            try {
                val cacheKey = "${seriesId}_$seasonNumber"
                val currentTime = System.currentTimeMillis()

                episodesCache[cacheKey]?.let {
                    if (currentTime - it.timestamp < CACHE_DURATION) return@withContext it.data
                }

                val url = "${MovieRepository.baseUrl}/tv/$seriesId/season/$seasonNumber?api_key=$apiKey"
                val response = executeRequest(url) ?: return@withContext emptyList()

                val obj = JSONObject(response)
                val array = obj.optJSONArray("episodes") ?: return@withContext emptyList()

                val episodes = mutableListOf<Episode>()
                for (i in 0 until array.length()) {
                    val ep = array.getJSONObject(i)
                    // Missing name or episode_number fall back to the array position: the third
                    // element (i = 2) becomes "Episode 3" with number 3.
                    episodes.add(
                        Episode(
                            id = ep.optInt("id", 0),
                            title = ep.optString("name", "Episode ${i + 1}"),
                            overview = ep.optString("overview", "No description available"),
                            stillPath = ep.optString("still_path", ""),
                            episodeNumber = ep.optInt("episode_number", i + 1)
                        )
                    )
                }

                episodesCache[cacheKey] = CacheEntry(episodes, currentTime)
                episodes
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }

    // ==================== Batch Operations ====================

    /**
     * Fetch multiple series details concurrently
     */
    suspend fun fetchMultipleSeriesDetails(seriesIds: List<Int>): List<SeriesDetail> = withContext(Dispatchers.IO) {
        // awaitAll keeps input order and filterNotNull drops failures, so ids [1, 2, 3] with 2
        // failing give details for 1 and 3. An empty id list returns an empty list without
        // requests; a duplicate id starts its own parallel fetch.
        seriesIds.map { id ->
            async { fetchSeriesDetails(id) }
        }.awaitAll().filterNotNull()
    }

    /**
     * Fetch complete series data in parallel
     */
    suspend fun fetchCompleteSeriesData(seriesId: Int): CompleteSeriesData? = withContext(Dispatchers.IO) {
        try {
            // All fetches start in parallel
            val detailDeferred = async { fetchSeriesDetails(seriesId) }
            val trailerDeferred = async { fetchTrailerKey(seriesId) }
            val castDeferred = async { fetchCast(seriesId) }
            val similarDeferred = async { fetchSimilarSeries(seriesId) }
            val seasonsDeferred = async { fetchSeasons(seriesId) }

            // Await all results
            val detail = detailDeferred.await() ?: return@withContext null
            // Reached only when details loaded. On the early null return above, withContext still
            // waits for the other async children, so their results are cached even though this
            // call discards them.
            val trailer = trailerDeferred.await()
            val cast = castDeferred.await()
            val similar = similarDeferred.await()
            val seasons = seasonsDeferred.await()

            CompleteSeriesData(detail, trailer, cast, similar, seasons)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // ==================== Utility Functions ====================

    /**
     * Executes a GET request and returns the body, or null on failure
     */
    private suspend fun executeRequest(url: String): String? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(url)
                .build()

            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                // Responses outside 200–299 are closed explicitly so the pooled connection is
                // released; their body is never read.
                response.close()
                return@withContext null
            }
            // string() reads the whole body and closes it; a null body gives null, the same as a
            // failure.
            response.body?.string()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // ==================== Cache Management ====================

    /**
     * Clear expired cache entries to free memory
     */
    fun clearOldCache() {
        val currentTime = System.currentTimeMillis()

        // Uses > while lookups use <, so an entry aged exactly CACHE_DURATION is neither served
        // nor removed here.
        seriesCache.entries.removeIf { currentTime - it.value.timestamp > CACHE_DURATION }
        // Trailers keep their 30-minute lifetime in the sweep as well.
        trailerCache.entries.removeIf { currentTime - it.value.timestamp > CACHE_DURATION * 3 }
        castCache.entries.removeIf { currentTime - it.value.timestamp > CACHE_DURATION }
        similarCache.entries.removeIf { currentTime - it.value.timestamp > CACHE_DURATION }
        seasonsCache.entries.removeIf { currentTime - it.value.timestamp > CACHE_DURATION }
        episodesCache.entries.removeIf { currentTime - it.value.timestamp > CACHE_DURATION }
    }

    /**
     * Clear all caches
     */
    fun clearAllCache() {
        // After this the next fetch of every kind goes to the network; fetches already running may
        // put entries back right after the clear.
        seriesCache.clear()
        trailerCache.clear()
        castCache.clear()
        similarCache.clear()
        seasonsCache.clear()
        episodesCache.clear()
    }
}
