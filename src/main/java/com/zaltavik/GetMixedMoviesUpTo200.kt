/*
 * Gathers up to 200 movies with distinct ids from a paged source. Pages 1 to 3 are fetched
 * concurrently, and pages 4 to 10 are then fetched one at a time.
 */
package com.zaltavik

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.getMixedMoviesUpTo200(
    fetchMixed: suspend (Int) -> List<Movie>
): List<Movie> {
    val result = mutableListOf<Movie>()
    // Ids are recorded even when the cap drops the movie, because the add runs before the size
    // check, so later duplicates stay out.
    val seenIds = mutableSetOf<Int>()
    try {
        // Load initial pages in parallel
        val initialPages = listOf(
            async { try { fetchMixed(1) } catch (e: Exception) { println("❌ Error loading mixed page 1: ${e.message}"); emptyList() } },
            async { try { fetchMixed(2) } catch (e: Exception) { println("❌ Error loading mixed page 2: ${e.message}"); emptyList() } },
            async { try { fetchMixed(3) } catch (e: Exception) { println("❌ Error loading mixed page 3: ${e.message}"); emptyList() } }
        ).awaitAll()
        
        // Pages merge in page order, not finish order, because awaitAll keeps the list order.
        initialPages.forEach { page ->
            page.forEach { movie ->
                if (seenIds.add(movie.id) && result.size < 200) {
                    result.add(movie)
                }
            }
        }
        
        // Load additional pages if needed
        if (result.size < 200) {
            // This allows at most seven more sequential calls, ten pages in all.
            for (i in 4..10) {
                if (result.size >= 200) break
                try {
                    val movies = fetchMixed(i)
                    // An empty page ends paging, and a failure also stops it while keeping what
                    // was already gathered.
                    if (movies.isEmpty()) break
                    movies.forEach { movie ->
                        if (seenIds.add(movie.id) && result.size < 200) {
                            result.add(movie)
                        }
                    }
                } catch (e: Exception) {
                    println("❌ Error loading mixed page $i: ${e.message}")
                    break
                }
            }
        }
    } catch (e: Exception) {
        println("❌ Error in getMixedMoviesUpTo200: ${e.message}")
    }
    return result.take(200)
}
