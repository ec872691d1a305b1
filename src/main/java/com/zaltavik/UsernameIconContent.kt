/*
 * Draws the 20dp person icon beside the username field, tinting it from an error-message state and
 * a success flag that the caller updates.
 */
package com.zaltavik

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zaltavik.util.AppTheme

class UsernameIconContent(private val theme: AppTheme, private val errorMessage: MutableState<String>, private val isSuccess: MutableState<Boolean>) {
    /**
     * Any non-empty error message takes precedence over isSuccess, so the icon shows red rather
     * than green while an error is set.
     */
    @Composable
    operator fun invoke() {
        // Red on error, green after success, theme colour otherwise
        Icon(imageVector = Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(20.dp), tint = if (errorMessage.value.isNotEmpty()) Color(0xFFFF5252) else if (isSuccess.value) Color(0xFF10B981) else theme.primaryColor)
        
    }
}
