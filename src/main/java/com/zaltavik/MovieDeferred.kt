/*
 * Suspends to fetch the full details of the stored movie id as a Movie.
 */
package com.zaltavik

import kotlinx.coroutines.CoroutineScope

class MovieDeferred(
    private val movieId: Int
) {
    suspend operator fun invoke(scope: CoroutineScope): Movie =
        fetchMovieDetails(movieId)
}
