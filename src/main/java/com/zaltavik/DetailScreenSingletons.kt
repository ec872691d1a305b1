/*
 * Keeps the detail-screen text lambdas in one object, so each is created once when the object
 * initializes and the same instance is reused on every recomposition. The lambdas with a RowScope
 * receiver and the plain ones fit different slot types.
 */
package com.zaltavik

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratMedium
import com.zaltavik.ui.theme.montserratRegular

// Cached composable lambdas for the detail screen
object DetailScreenSingletons {
    /**
     * Alpha 0.35 draws the white text at 35% opacity, dimmer than cancelText at 0.5.
     */
    val maybeLaterText: @Composable RowScope.() -> Unit = {
        Text("Maybe later", color = Color.White.copy(alpha = 0.35f),
            fontSize = 13.sp, fontFamily = montserratMedium)
    }
    val loginText: @Composable RowScope.() -> Unit = {
        Text("Login", color = Color.White, fontFamily = montserratBold)
    }
    val cancelText: @Composable RowScope.() -> Unit = {
        Text("Cancel", color = Color.White.copy(alpha = 0.5f), fontFamily = montserratMedium)
    }
    /**
     * These have no receiver, so they fit plain () -> Unit slots, such as a dialog title or text.
     */
    val loginRequiredTitle: @Composable () -> Unit = {
        Text("Login Required", color = Color.White, fontFamily = montserratBold)
    }
    val loginRequiredText: @Composable () -> Unit = {
        Text("Please login to download movies and manage your favorites",
            color = Color.White.copy(alpha = 0.8f), fontFamily = montserratRegular)
    }
}
