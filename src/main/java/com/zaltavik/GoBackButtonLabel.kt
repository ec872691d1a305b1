/*
 * Shows the fixed back-button text at 14sp in the font the caller supplies, from any Row-scoped
 * lambda such as a Button's content.
 */
package com.zaltavik

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

/**
 * ═════════════════════════════════════════════════════════════════════════════
 *  GoBackButtonLabel
 * ═════════════════════════════════════════════════════════════════════════════
 *
 * "Go Back" label shown inside the back button.
 */
@Composable
fun RowScope.GoBackButtonLabel(montserratBold: FontFamily) {
    // The label is a literal string, not a string resource.
    Text("Go Back", fontSize = 14.sp, fontFamily = montserratBold)
}
