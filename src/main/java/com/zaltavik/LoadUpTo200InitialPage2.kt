/*
 * Fetches page 2, logging any exception and returning an empty list instead.
 */
package com.zaltavik

suspend fun loadUpTo200InitialPage2(
    fetchPage: suspend (Int) -> List<Movie>
): List<Movie> {
    return try {
        fetchPage(2)
    } catch (e: Exception) {
        println("❌ Error loading page 2: ${e.message}")
        emptyList()
    }
}
