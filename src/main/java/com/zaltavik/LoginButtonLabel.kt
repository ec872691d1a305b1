/*
 * Shows the white "Login" caption in the given bold font, as content placed inside a button's row.
 * No modifiers are applied, so the row decides placement.
 */
package com.zaltavik

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

@Composable
fun RowScope.LoginButtonLabel(montserratBold: FontFamily) {
    Text(
        text = "Login",
        color = Color.White,
        fontFamily = montserratBold
    )
}
