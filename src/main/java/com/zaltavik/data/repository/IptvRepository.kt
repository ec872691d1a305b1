/*
 * Fetches channel, stream, logo, country and blocklist lists from the API, joins them into
 * playable LiveChannel objects and holds them in memory, and every other method reads only that
 * in-memory cache. loadAllData has to succeed before the section, featured, search and getter
 * methods return anything; until then they give empty lists or zero. Viewer counts and the hot and
 * trending flags are drawn at random during the load, while sections and featured picks are
 * reshuffled on every call.
 */
package com.zaltavik.data.repository

import android.util.Log
import com.zaltavik.data.model.IptvBlocklistItem
import com.zaltavik.data.model.IptvChannel
import com.zaltavik.data.model.IptvCountry
import com.zaltavik.data.model.IptvLogo
import com.zaltavik.data.model.IptvStream
import com.zaltavik.data.model.LiveChannel
import com.zaltavik.data.model.LiveSection
import com.zaltavik.data.network.IptvApiService
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IptvRepository(private val api: IptvApiService) {

    /**
     * Holds only channels that passed the filter in loadAllData: not blocklisted, not NSFW, not
     * closed, and with at least one stream.
     */
    private var cachedChannels: List<LiveChannel> = emptyList()
    private var cachedCountries: List<IptvCountry> = emptyList()
    /**
     * Set only after processing finishes; the cache is reused only when it also holds channels, so
     * a load that filtered every channel out fetches again on the next call.
     */
    private var isLoaded = false

    suspend fun loadAllData(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (isLoaded && cachedChannels.isNotEmpty()) {
                Log.d("IptvRepo", "✅ Using cached data: ${cachedChannels.size} channels")
                return@withContext Result.success(Unit)
            }

            Log.d("IptvRepo", "🔄 Starting data fetch...")

            // Fetch each separately with error logging
            val channels = try {
                api.getChannels()
            } catch (e: Exception) {
                Log.e("IptvRepo", "❌ Failed to fetch channels: ${e.message}")
                emptyList<IptvChannel>()
            }
            Log.d("IptvRepo", "📊 Fetched ${channels.size} channels")

            val streams = try {
                api.getStreams()
            } catch (e: Exception) {
                Log.e("IptvRepo", "❌ Failed to fetch streams: ${e.message}")
                emptyList<IptvStream>()
            }
            Log.d("IptvRepo", "📊 Fetched ${streams.size} streams")

            val logos = try {
                api.getLogos()
            } catch (e: Exception) {
                Log.e("IptvRepo", "❌ Failed to fetch logos: ${e.message}")
                emptyList<IptvLogo>()
            }
            Log.d("IptvRepo", "📊 Fetched ${logos.size} logos")

            val countries = try {
                api.getCountries()
            } catch (e: Exception) {
                Log.e("IptvRepo", "❌ Failed to fetch countries: ${e.message}")
                emptyList<IptvCountry>()
            }
            Log.d("IptvRepo", "📊 Fetched ${countries.size} countries")

            val blocklist = try {
                api.getBlocklist()
            } catch (e: Exception) {
                Log.e("IptvRepo", "❌ Failed to fetch blocklist: ${e.message}")
                emptyList<IptvBlocklistItem>()
            }

            // Only missing channels or streams fail the load; empty logos, countries or blocklist
            // still succeed, leaving logo and country fields null and nothing blocked.
            if (channels.isEmpty() || streams.isEmpty()) {
                Log.e("IptvRepo", "❌ No data fetched!")
                return@withContext Result.failure(Exception("Failed to load channels"))
            }

            cachedCountries = countries

            // Blocklist entries with a null channel are dropped, and the hash set gives a
            // constant-time membership test per channel.
            val blocked = blocklist.mapNotNull { it.channel }.toHashSet()
            // Grouping once turns each per-channel lookup below into a map hit instead of a scan
            // of every stream.
            val streamsByChannel = streams.groupBy { it.channel }
            val logosByChannel = logos.groupBy { it.channel }
            // For a duplicate country code, associateBy keeps the last entry.
            val countriesByCode = countries.associateBy { it.code }

            cachedChannels = channels.mapNotNull { ch ->
                try {
                    // Any non-null closed value counts as closed.
                    if (ch.id in blocked || ch.isNsfw || ch.closed != null) return@mapNotNull null
                    val chStreams = streamsByChannel[ch.id] ?: return@mapNotNull null
                    if (chStreams.isEmpty()) return@mapNotNull null

                    val logo = logosByChannel[ch.id]?.firstOrNull()
                    val country = countriesByCode[ch.country]
                    val cats = ch.categories ?: emptyList()
                    val qualities = chStreams.mapNotNull { it.quality }
                    // Scores each label by the resolution it contains, e.g. ["720p", "1080p",
                    // "480p"] scores 720, 1080, 480 and picks "1080p"; unmatched labels score 0,
                    // ties keep the first, and the result is null when no stream has a quality.
                    val bestQ = qualities.maxByOrNull { q -> when {
                        q.contains("1080") -> 1080; q.contains("720") -> 720; q.contains("480") -> 480; else -> 0
                    }}

                    // Give sports and news channels much higher viewer counts
                    val isPopular = cats.contains("sports") || cats.contains("news")
                    // Upper bounds are exclusive, giving 1000..49999 for sports or news channels
                    // and 50..4999 otherwise.
                    val viewers = if (isPopular) Random.nextInt(1000, 50000)
                                  else Random.nextInt(50, 5000)

                    // isHot is true for every sports or news channel and otherwise true about one
                    // time in five; isTrending is true about one time in ten.
                    LiveChannel(
                        id = ch.id, name = ch.name, countryCode = ch.country,
                        countryName = country?.name, countryFlag = country?.flag,
                        categories = cats, logoUrl = logo?.url, streams = chStreams,
                        website = ch.website, bestQuality = bestQ, viewerCount = viewers,
                        isHot = isPopular || Random.nextFloat() > 0.8f,
                        isTrending = Random.nextFloat() > 0.9f
                    )
                } catch (e: Exception) {
                    // A channel that throws is skipped rather than failing the whole load.
                    Log.e("IptvRepo", "⚠️ Error processing channel ${ch.id}: ${e.message}")
                    null
                }
            }

            isLoaded = true
            Log.d("IptvRepo", "✅ Processed ${cachedChannels.size} playable channels")
            Result.success(Unit)
        } catch (e: Exception) {
            // Catches anything outside the per-fetch and per-channel handlers, such as a failure
            // while grouping.
            Log.e("IptvRepo", "❌ Fatal error: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Category names are matched exactly and case-sensitively; a channel can appear in several
     * sections, empty sections are left out, and section order follows the calls below.
     */
    fun getSections(): List<LiveSection> {
        if (cachedChannels.isEmpty()) return emptyList()
        val result = mutableListOf<LiveSection>()

        // Each section takes up to 20 channels picked at random from its category.
        fun addSection(id: String, name: String, emoji: String, filter: (LiveChannel) -> Boolean, color: Long) {
            val channels = cachedChannels.filter(filter).shuffled().take(20)
            if (channels.isNotEmpty())
                result.add(LiveSection(id, name, emoji, channels, color))
        }

        addSection("sports", "Sports", "⚽", { "sports" in it.categories }, 0xFF00E676L)
        addSection("news", "News", "📰", { "news" in it.categories }, 0xFF2979FFL)
        addSection("entertainment", "Entertainment", "🎉", { "entertainment" in it.categories }, 0xFFE040FBL)
        addSection("movies", "Movies", "🍿", { "movies" in it.categories }, 0xFFFFD600L)
        addSection("music", "Music", "🎵", { "music" in it.categories }, 0xFF00BFA5L)
        addSection("kids", "Kids & Family", "🧸", { "kids" in it.categories }, 0xFFFF6D00L)
        addSection("general", "General", "📺", { "general" in it.categories }, 0xFF78909CL)
        addSection("documentary", "Documentary", "🎥", { "documentary" in it.categories }, 0xFF7C4DFFL)

        return result
    }

    /**
     * Candidates are the first four of each category in cache order, so the same pool of up to
     * eight is reshuffled on each call.
     */
    fun getFeaturedChannels(): List<LiveChannel> {
        val sports = cachedChannels.filter { "sports" in it.categories }.take(4)
        val news = cachedChannels.filter { "news" in it.categories }.take(4)
        // Up to 8 candidates are shuffled and 6 are kept; a channel tagged with both sports and
        // news is kept once.
        return (sports + news).distinctBy { it.id }.shuffled().take(6)
    }

    /**
     * Matches a case-insensitive substring against name, country name or any category, and returns
     * at most 50 hits in cache order.
     */
    fun searchChannels(query: String): List<LiveChannel> {
        if (query.isBlank()) return emptyList()
        val q = query.lowercase().trim()
        return cachedChannels.filter { ch ->
            ch.name.lowercase().contains(q) ||
            (ch.countryName?.lowercase()?.contains(q) == true) ||
            ch.categories.any { it.lowercase().contains(q) }
        }.take(50)
    }

    /**
     * Returns the cached list itself, not a copy.
     */
    fun getAllChannels(): List<LiveChannel> = cachedChannels
    fun getCountries(): List<IptvCountry> = cachedCountries

    fun getTotalCount(): Int = cachedChannels.size
    /**
     * Sums the random viewer counts assigned during the load, so the total changes only when the
     * channels are rebuilt.
     */
    fun getTotalViewers(): Int = cachedChannels.sumOf { it.viewerCount }
}
