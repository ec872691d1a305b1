/*
 * Fetches page 1, logging any exception and returning an empty list instead.
 */
package com.zaltavik

suspend fun loadUpTo200InitialPage1(
    fetchPage: suspend (Int) -> List<Movie>
): List<Movie> {
    return try {
        fetchPage(1)
    } catch (e: Exception) {
        println("❌ Error loading page 1: ${e.message}")
        emptyList()
    }
}
