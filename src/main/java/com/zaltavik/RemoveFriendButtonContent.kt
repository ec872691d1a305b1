/*
 * Fills a row with a small white spinner while a removal is running, and with the bold label
 * Remove otherwise.
 */
package com.zaltavik

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zaltavik.ui.theme.montserratBold

@Composable
fun RowScope.RemoveFriendButtonContent(isRemoving: Boolean) {
    if (isRemoving) {
        // A 16dp size and 2dp stroke keep the spinner compact within the row.
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text(text = "Remove", fontFamily = montserratBold)
    }
}
