/*
 * Gathers up to 200 distinct movies from a paged source, fetching pages 1 to 3 concurrently and
 * then pages 4 to 10 one at a time. Pages come from fetchPage, directly or through the two page
 * helpers, and are merged in page order, keeping the first movie seen for each id.
 */
package com.zaltavik

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// ✅ SIMPLE Load up to 200 movies function
suspend fun CoroutineScope.loadUpTo200(
    fetchPage: suspend (Int) -> List<Movie>
): List<Movie> {
    val allMovies = mutableListOf<Movie>()
    // Ids are recorded even after the cap is reached, since add runs before the size check.
    val seenIds = mutableSetOf<Int>()
    
    try {
        // Load first 3 pages in parallel
        val firstPages = listOf(
            async { loadUpTo200InitialPage1(fetchPage) },
            async { loadUpTo200InitialPage2(fetchPage) },
            async { 
                // A failed page falls back to an empty list.
                try { fetchPage(3) } catch (e: Exception) { 
                    println("❌ Error loading page 3: ${e.message}")
                    emptyList<Movie>() 
                }
            }
        ).awaitAll()
        
        // Add first 3 pages (no duplicates)
        firstPages.forEach { pageMovies ->
            pageMovies.forEach { movie ->
                if (seenIds.add(movie.id) && allMovies.size < 200) {
                    allMovies.add(movie)
                }
            }
        }
        
        // Continue loading until 200 movies or 10 pages max
        var currentPage = 4
        // With 20 new movies per page, pages 1 to 3 give 60 and pages 4 to 10 add 140, reaching
        // exactly 200.
        while (allMovies.size < 200 && currentPage <= 10) {
            try {
                val pageMovies = fetchPage(currentPage)
                // An empty page or a failed fetch stops loading but keeps the movies already
                // collected.
                if (pageMovies.isEmpty()) break // No more movies available
                
                pageMovies.forEach { movie ->
                    if (seenIds.add(movie.id) && allMovies.size < 200) {
                        allMovies.add(movie)
                    }
                }
                currentPage++
            } catch (e: Exception) {
                println("❌ Error loading page $currentPage: ${e.message}")
                break
            }
        }
        
    } catch (e: Exception) {
        println("❌ Error in loadUpTo200: ${e.message}")
    }
    
    return allMovies.take(200)
}
