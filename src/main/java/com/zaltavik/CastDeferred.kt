/*
 * Suspends to fetch the stored movie's cast as name and image URL pairs.
 */
package com.zaltavik

import kotlinx.coroutines.CoroutineScope

class CastDeferred(
    private val movieId: Int
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Pair<String, String>> =
        fetchCast(movieId)
}
