/*
 * Shows one friend's item at the given index as a FriendContentCard, whose click opens details by
 * one of two paths: movies go through a navigation route, and everything else launches the
 * SeriesDetailScreen activity.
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
fun LazyItemScope.FriendContinueWatchingItemContent(
    index: Int,
    items: List<FriendContentItem>,
    navController: NavController,
    context: Context,
    theme: AppTheme
) {
    val item = items[index]
    FriendContentCard(
        contentItem = item,
        onClick = {
            if (item.isMovie) {
                // The route embeds the id; for example, id 42 yields movieDetail/42.
                navController.navigate("movieDetail/${item.id}")
            } else {
                // Non-movie items open an activity, so the id is passed as the seriesId extra
                // rather than as a route segment.
                val intent = Intent(context, SeriesDetailScreen::class.java)
                intent.putExtra("seriesId", item.id)
                context.startActivity(intent)
            }
        },
        theme = theme
    )
}
