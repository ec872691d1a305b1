/*
 * Renders one row of a lazy continue-watching list as a compact card, choosing the entry by index.
 * Its dismiss callback deletes the entry through ContinueWatchingManager, then drops it from the
 * shared state list so the row vanishes on recomposition.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.zaltavik.util.AppTheme
import com.zaltavik.util.ContinueWatchingItem
import com.zaltavik.util.ContinueWatchingManager

class CompactContinueWatchingItemContent(private val items: List<ContinueWatchingItem>, private val navController: NavController, private val context: Context, private val theme: AppTheme, private val continueWatchingItemsState: MutableState<List<ContinueWatchingItem>>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        
        // Keyed on context and item, so the callback is rebuilt only when either of them changes.
        val onDismiss = remember(context, item) {
             {
                ContinueWatchingManager.removeItem(context, item.id, item.isMovie)
                // Matching needs both id and isMovie, so an entry with the same id but the other
                // isMovie value stays.
                continueWatchingItemsState.value = continueWatchingItemsState.value.filter { 
                    !(it.id == item.id && it.isMovie == item.isMovie) 
                }
            } 
        }
        
        CompactContinueWatchingCard(
            item = item,
            navController = navController,
            context = context,
            theme = theme,
            onDismiss = onDismiss
        )
    }
}
