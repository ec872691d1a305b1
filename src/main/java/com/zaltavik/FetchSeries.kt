/*
 * Fetches one page of TV series as JSON over HTTP and turns each entry of its "results" array into
 * a Movie marked isMovie = false. The blocking call runs on Dispatchers.IO through the shared
 * client in MovieRepository. A bad status, a missing or blank body, an absent "results" field or
 * any thrown exception is logged and yields an empty list. So an empty result stands both for an
 * error and for a page with no series. A bad single item is skipped without losing the rest.
 */
package com.zaltavik

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

 suspend fun fetchSeries(url: String): List<Movie> = withContext(Dispatchers.IO) {
     // Declared outside the try so the finally block can close it on every path, including the
     // early returns.
     var response: Response? = null
     try {
         val request = Request.Builder()
             .url(url)
             .addHeader("Accept", "application/json")
             .build()

         // execute() blocks this IO thread until the response arrives, and it throws on network
         // failure, which the outer catch turns into an empty list.
         response = MovieRepository.client.newCall(request).execute()

         if (!response.isSuccessful) {
             println("❌ HTTP Error ${response.code} for series URL: $url")
             return@withContext emptyList()
         }

         val responseBody = response.body
         if (responseBody == null) {
             println("❌ Empty response body for series URL: $url")
             return@withContext emptyList()
         }

         // Reads the whole body into memory, and the body can be consumed only once.
         val body = responseBody.string()

         if (body.isBlank()) {
             println("❌ Blank JSON response for series URL: $url")
             return@withContext emptyList()
         }

         val json = JSONObject(body)
         if (!json.has("results")) {
             println("❌ No 'results' field in series response for URL: $url")
             return@withContext emptyList()
         }

         val results = json.getJSONArray("results")

         val movieList = mutableListOf<Movie>()
         // Each item has its own try. For example, a non-numeric id at index 3 is logged, and
         // indices 4 and up still parse.
         for (i in 0 until results.length()) {
             try {
                 val obj = results.getJSONObject(i)

                 // Check if required fields exist
                 if (!obj.has("id")) {
                     println("⚠️ Skipping series item without ID")
                     continue
                 }

                 // Each field has its own fallback. The title prefers "name", then "title", then
                 // "Unknown Series". A missing poster becomes "" while a missing backdrop stays
                 // null. The date prefers "first_air_date" over "release_date".
                 val movie = Movie(
                     id = obj.getInt("id"),
                     title = obj.optString("name", obj.optString("title", "Unknown Series")),
                     posterPath = obj.optStringOrNull("poster_path") ?: "",
                     backdropPath = obj.optStringOrNull("backdrop_path"),
                     releaseDate = obj.optStringOrNull("first_air_date") ?: obj.optStringOrNull("release_date"),
                     overview = obj.optString("overview", "No overview available"),
                     rating = obj.optDouble("vote_average", 0.0),
                     isMovie = false
                 )

                 // Validate the movie object
                 if (movie.id > 0 && movie.title.isNotBlank()) {
                     // Reached only for a positive id and a non-blank title, so an item with id 0
                     // or "name": " " is dropped without a log line.
                     movieList.add(movie)
                 }
             } catch (e: Exception) {
                 println("⚠️ Error parsing series item $i: ${e.message}")
                 continue
             }
         }

         println("✅ Successfully parsed ${movieList.size} series from URL: $url")
         movieList

     } catch (e: Exception) {
         println("❌ Error fetching series from URL: $url")
         println("❌ Error details: ${e.message}")
         e.printStackTrace()
         emptyList()

     } finally {
         // Releases the connection whether parsing succeeded, returned early or threw.
         response?.close()
     }
}

/** The string at [name], or null when it is absent or JSON null (where optString gives "null"). */
fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else optString(name)
