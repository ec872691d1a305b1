/*
 * Draws grid cell i as a poster for the Movie at the same position in an observable snapshot list.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavController

class SeeMorePosterItemContent(
    private val items: SnapshotStateList<Movie>,
    private val context: Context,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // If the list is shorter than i + 1, the cell draws nothing rather than indexing out of
        // range.
        if (i < items.size) IOSGlassPosterItem(items[i], context, navController)
    }
}
