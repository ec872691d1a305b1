package com.zaltavik

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.zaltavik.ui.theme.montserratBold

// Shared, pre-built composable lambdas used by the username setup dialog.
object UsernameSetupDialogSingletons {
    /**
     * Built once when the object first loads and shared by every caller.
     */
    internal val title: @Composable () -> Unit = {
        Text("Choose a username", color = Color.White, fontSize = 18.sp, fontFamily = montserratBold)
    }

    /**
     * Same pattern as title, with its own block instance.
     */
    internal val placeholder: @Composable () -> Unit = {
        Text("Username")
    }
}
