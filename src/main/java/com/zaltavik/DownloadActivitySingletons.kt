/*
 * Keeps the download-screen icon lambdas in one object, built once on first access, so the same
 * instances are passed on every recomposition.
 */
package com.zaltavik

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Cached composable lambdas for the download activity
object DownloadActivitySingletons {
    /**
     * Has no size modifier, so the Material Icon default of 24dp applies, unlike the 20dp info and
     * reload icons.
     */
    val backIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, "Back", tint = Color.White) }
    val infoIcon: @Composable () -> Unit = { Icon(Icons.Default.Info, "Info", Modifier.size(20.dp), tint = Color.White.copy(alpha = 0.5f)) }
    /**
     * Alpha 0.6 keeps the reload icon slightly brighter than the info icon at 0.5.
     */
    val reloadIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, "Reload", Modifier.size(20.dp), tint = Color.White.copy(alpha = 0.6f))
    }
}
