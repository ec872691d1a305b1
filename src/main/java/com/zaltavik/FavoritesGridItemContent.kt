/*
 * Renders one favorites grid cell by reading the item at the given index and showing it as an
 * IOSGlassFavoriteCard with the accent colour. A click opens the item's detail view. Movies go to
 * the "movieDetail/{id}" route on navController. Any other item starts the SeriesDetailScreen
 * activity, with the id in the "seriesId" extra.
 */
package com.zaltavik

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import com.zaltavik.util.FavoriteItem

class FavoritesGridItemContent (
    private val items: List<Any?>,
    private val navController: NavController,
    private val context: Context,
    private val accentColor: Color
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must be within items, and the element must be a non-null FavoriteItem, or the
        // cast throws ClassCastException.
        val item = items[index] as FavoriteItem

        // The lambda is keyed on item, navController and context, so it is rebuilt only when one
        // of them changes. Otherwise the card gets the same onClick instance on each
        // recomposition.
        val onClick: () -> Unit = remember(item, navController, context) {
            {
                if (item.isMovie) {
                    navController.navigate("movieDetail/${item.id}")
                } else {
                    // Series open through a separate activity rather than the nav graph.
                    val intent = Intent(context, SeriesDetailScreen::class.java)
                    intent.putExtra("seriesId", item.id)
                    context.startActivity(intent)
                }
            }
        }

        IOSGlassFavoriteCard(item = item, onClick = onClick, accentColor = accentColor)
    }
}
