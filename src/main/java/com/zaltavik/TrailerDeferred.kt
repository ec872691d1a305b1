/*
 * Suspends to fetch the trailer key string for the stored movie id.
 */
package com.zaltavik

import kotlinx.coroutines.CoroutineScope

class TrailerDeferred(
    private val movieId: Int
) {
    suspend operator fun invoke(scope: CoroutineScope): String =
        fetchTrailerKey(movieId)
}
