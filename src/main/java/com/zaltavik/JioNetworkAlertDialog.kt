/*
 * Shows a modal notice that on some mobile connections posters and videos may load slowly or not
 * at all, and advises switching to another network. The caller owns visibility: the dialog keeps
 * no state of its own and reports every way of closing it through onDismiss.
 */
package com.zaltavik

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular

/** The one-time notice for users on Jio's network, where posters and streams may load slowly or not at all. */
@Composable
fun JioNetworkAlertDialog(onDismiss: () -> Unit) {
    // Tapping outside, pressing back and pressing the button all call onDismiss, so the caller
    // must hide the dialog there or it stays on screen.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = StreamifyColors.BgCard,
        title = { Text("Jio Network Notice", color = Color.White, fontFamily = montserratBold) },
        text = {
            Text(
                "On some Jio connections, posters and videos load slowly or not at all. If that happens, switch to Wi-Fi or another network and try again.",
                color = StreamifyColors.TextSecondary, fontFamily = montserratRegular
            )
        },
        confirmButton = {
            Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = StreamifyColors.Primary)) {
                Text("Understood", fontFamily = montserratBold)
            }
        }
    )
}
