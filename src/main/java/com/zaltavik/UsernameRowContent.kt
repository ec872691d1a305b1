/*
 * Shows the trailing part of the username field: a length counter out of 20 and, when there is
 * text, a clear button. Both read one shared MutableState, so clearing here empties the field
 * itself and recomposition updates the counter and hides the button.
 */
package com.zaltavik

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zaltavik.ui.theme.montserratRegular

class UsernameRowContent(private val newUsername: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // The counter turns amber from 18 characters, e.g. 18/20 or 19/20, and stays faint white
        // below that, e.g. 17/20.
        Row(modifier = Modifier.padding(end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Character counter, highlighted when close to the limit
            Text(text = newUsername.value.length.toString() + "/20", color = if (newUsername.value.length >= 18) Color(0xFFFFB300).copy(alpha = 0.8f) else Color.White.copy(alpha = 0.3f), fontSize = 10.sp, fontFamily = montserratRegular)
            // The spacer and clear icon appear only when there is something to clear.
            if (newUsername.value.length > 0) {
                Spacer(modifier = Modifier.width(6.dp))
                // Clicking sets the shared state to an empty string, which resets the counter to
                // 0/20 and removes this icon on the next recomposition.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Clear",
                    modifier = Modifier.size(16.dp).clickable(onClick = remember { { newUsername.value = "" } }),
                    tint = Color.White.copy(alpha = 0.4f)
                )
            }
        }
    }
}
