/*
 * Suspends to fetch the list of movies similar to the stored movie id.
 */
package com.zaltavik

import kotlinx.coroutines.CoroutineScope

class RelatedDeferred(
    private val movieId: Int
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Movie> =
        fetchSimilarMovies(movieId)
}
