/*
 * Serves as a composable item lambda for a lazy list. The count comes from a plain list captured
 * at construction, so it changes only when a new header is built with another list.
 */
package com.zaltavik

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import com.zaltavik.model.FriendRequest
import com.zaltavik.ui.theme.montserratBold

// Header item of the friend requests list showing how many are pending.
class FriendRequestsCountHeader(private val requests: List<FriendRequest>): @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Counts every entry in requests, so an empty list shows 0.
        Text(
            text = "\uD83D\uDCEC ${requests.size} pending",
            color = Color.White,
            fontSize = 16.sp,
            fontFamily = montserratBold
        )
    }
}
