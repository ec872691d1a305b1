// Stand-in for the TMDB API (https://api.themoviedb.org/3): a JDK HttpServer on 127.0.0.1 that computes
// every endpoint the app calls (trending, discover, top rated, search, details, credits, similar, videos,
// seasons; movie and tv) from the catalogue file stubs/standin/tmdb-catalogue.json. start() points the
// app's setting `tmdb.base.url` at it.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

object TmdbStandIn {
    private const val PAGE_SIZE = 20
    private var server: HttpServer? = null
    private val catalogue by lazy { JSONObject(File("stubs/standin/tmdb-catalogue.json").readText()) }

    fun start(): String {
        stop()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/3/") { handle(it) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/3".also { System.setProperty("tmdb.base.url", it) }
    }

    /** Stops serving; the setting keeps the closed address, so the app sees the API as unreachable. */
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val parts = exchange.requestURI.path.removePrefix("/3/").split('/').filter { it.isNotEmpty() }
        val answer = try { answer(parts, query) } catch (e: Exception) { null }
        val body = (answer ?: JSONObject().put("success", false).put("status_code", 34)
            .put("status_message", "The resource you requested could not be found.")).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun answer(p: List<String>, q: Map<String, String>): JSONObject? = when {
        p.size == 3 && p[0] == "trending" -> page(sorted(items(p[1]), "popularity.desc"), q)
        p.size == 2 && p[0] == "discover" -> page(sorted(items(p[1]).filter { matches(it, q) }, q["sort_by"]), q)
        p.size == 2 && p[0] == "search" -> q["query"].orEmpty().trim().lowercase().let { word ->
            page(sorted(items(p[1]).filter { word.isNotEmpty() && word in title(it).lowercase() }, "popularity.desc"), q)
        }
        p.size == 2 && p[1] == "top_rated" -> page(sorted(items(p[0]), "vote_average.desc"), q)
        p.size == 2 -> find(p[0], p[1])?.let { details(p[0], it) }
        p.size == 3 && p[2] == "credits" -> find(p[0], p[1])?.let { JSONObject().put("id", it["id"]).put("cast", it["cast"]) }
        p.size == 3 && p[2] == "videos" -> find(p[0], p[1])?.let { JSONObject().put("id", it["id"]).put("results", it["videos"]) }
        p.size == 3 && p[2] == "similar" -> find(p[0], p[1])?.let { item ->
            val genres = ints(item.getJSONArray("genre_ids"))
            page(sorted(items(p[0]).filter { it !== item && ints(it.getJSONArray("genre_ids")).any(genres::contains) }, "popularity.desc"), q)
        }
        p.size == 4 && p[0] == "tv" && p[2] == "season" -> find("tv", p[1])?.getJSONArray("seasons")?.let { seasons ->
            objects(seasons).firstOrNull { it.getInt("season_number") == p[3].toInt() }
        }
        else -> null
    }

    private fun items(type: String): List<JSONObject> =
        objects(catalogue.getJSONArray(if (type == "tv") "series" else if (type == "movie") "movies" else error(type)))

    private fun find(type: String, id: String) = items(type).firstOrNull { it.getInt("id") == id.toInt() }

    private fun title(item: JSONObject) = item.optString("title", item.optString("name"))

    /** Discover's filters: language, genres (`,` all of them, `|` any), and `field.gte`/`field.lte` bounds. */
    private fun matches(item: JSONObject, q: Map<String, String>): Boolean = q.all { (key, value) ->
        when {
            key == "with_original_language" -> item.optString("original_language") in value.split('|')
            key == "with_genres" -> ints(item.getJSONArray("genre_ids")).let { ids ->
                if ('|' in value) value.split('|').any { it.toInt() in ids } else value.split(',').all { it.toInt() in ids }
            }
            key.endsWith(".gte") || key.endsWith(".lte") -> {
                val have = item.opt(field(key.dropLast(4)))
                have != null && compare(have, value).let { if (key.endsWith(".gte")) it >= 0 else it <= 0 }
            }
            else -> true
        }
    }

    /** `field.desc` or `field.asc`; titles without the field go last. */
    private fun sorted(list: List<JSONObject>, sortBy: String?): List<JSONObject> {
        val (name, order) = (sortBy ?: "popularity.desc").split('.').let { field(it[0]) to it.getOrElse(1) { "desc" } }
        val (having, missing) = list.partition { it.has(name) }
        val ordered = having.sortedWith { a, b -> compare(a.get(name), b.get(name).toString()) }
        return (if (order == "asc") ordered else ordered.reversed()) + missing
    }

    private fun field(name: String) = when (name) {
        "primary_release_date" -> "release_date"
        "original_title", "original_name" -> "title"
        else -> name
    }

    private fun compare(have: Any, value: String): Int =
        if (have is Number) have.toDouble().compareTo(value.toDouble()) else have.toString().compareTo(value)

    private fun page(list: List<JSONObject>, q: Map<String, String>): JSONObject {
        val page = q["page"]?.toIntOrNull() ?: 1
        val results = JSONArray()
        list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { results.put(summary(it)) }
        return JSONObject().put("page", page).put("results", results)
            .put("total_results", list.size).put("total_pages", (list.size + PAGE_SIZE - 1) / PAGE_SIZE)
    }

    private fun summary(item: JSONObject) = JSONObject(item, item.keys().asSequence()
        .filter { it !in listOf("cast", "videos", "seasons", "runtime") }.toList().toTypedArray())

    private fun details(type: String, item: JSONObject): JSONObject {
        val genreNames = objects(catalogue.getJSONArray(if (type == "tv") "tv_genres" else "movie_genres"))
        val ids = ints(item.getJSONArray("genre_ids"))
        val result = JSONObject(item, item.keys().asSequence().filter { it != "cast" && it != "videos" }.toList().toTypedArray())
            .put("genres", JSONArray(genreNames.filter { it.getInt("id") in ids }))
        if (type == "tv") {
            val seasons = objects(item.getJSONArray("seasons")).map { season ->
                JSONObject(season, arrayOf("season_number", "name", "overview", "poster_path"))
                    .put("episode_count", season.getJSONArray("episodes").length())
            }
            result.put("seasons", JSONArray(seasons)).put("number_of_seasons", seasons.size)
                .put("number_of_episodes", seasons.sumOf { it.getInt("episode_count") })
        }
        return result
    }

    private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }
    private fun ints(array: JSONArray) = (0 until array.length()).map { array.getInt(it) }
}
