/*
 * Draws row i of a lazy list by taking the item at i as a Movie and showing it as a list item with
 * the given context and navigation controller.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class SeeMoreListItemContent(
    private val items: List<*>,
    private val context: Context,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The cast throws if the item at i is not a Movie.
        val movie = items[i] as Movie
        IOSGlassListItem(movie, context, navController)
    }
}
