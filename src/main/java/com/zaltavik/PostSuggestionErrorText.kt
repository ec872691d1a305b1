/*
 * Shows the current post-suggestion error as small red text with 8 dp padding, inside a Column.
 */
package com.zaltavik

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.PostSuggestionErrorText(
    errorMessage: MutableState<String?>,
) {
    // A null error becomes an empty string instead of removing the Text, so the padded slot stays
    // in the layout.
    Text(
        text = errorMessage.value ?: "",
        modifier = Modifier.padding(8.dp),
        color = Color.Red,
        fontSize = 12.sp
    )
}
