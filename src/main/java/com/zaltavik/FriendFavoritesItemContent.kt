/*
 * Draws the friend's item at the given index with FriendContentCard. A click routes movies to
 * movieDetail/{id} inside the nav graph and starts SeriesDetailScreen for any other item.
 */
package com.zaltavik

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.zaltavik.model.FriendContentItem
import com.zaltavik.util.AppTheme

@Composable
fun LazyItemScope.FriendFavoritesItemContent(index: Int, items: List<FriendContentItem>, navController: NavController, context: Context, theme: AppTheme) {
    // Throws IndexOutOfBoundsException if index is outside items.
    val item = items[index]
    FriendContentCard(
        contentItem = item,
        onClick = {
            if (item.isMovie) {
                navController.navigate("movieDetail/${item.id}")
            } else {
                // apply attaches the seriesId extra before the intent is started.
                val intent = Intent(context, SeriesDetailScreen::class.java).apply {
                    putExtra("seriesId", item.id)
                }
                context.startActivity(intent)
            }
        },
        theme = theme
    )
}
