/*
 * Draws a 20 dp icon that shows a check mark once the shared request flag is set and a send arrow
 * before that. Because it reads the MutableState, the icon recomposes when the flag flips.
 */
package com.zaltavik

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun AlreadyRequestedIcon(
    alreadyRequested: MutableState<Boolean>
) {
    // The same flag picks both the image and the tint, so the two always change together. The null
    // contentDescription marks the icon as decorative.
    Icon(
        imageVector = if (alreadyRequested.value) Icons.Default.CheckCircle
        else Icons.Default.Send,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = if (alreadyRequested.value) Color(0xFF4ECDC4)
        else Color(0xFFE040FB)
    )
}
