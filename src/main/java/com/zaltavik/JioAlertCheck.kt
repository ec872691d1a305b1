/*
 * Shows the Jio alert dialog only when startup has reached MAIN_APP, no update dialog is showing
 * and has_seen_jio_alert in app_prefs is unset. A missing key reads as false.
 */
package com.zaltavik

import android.content.Context

import androidx.compose.runtime.MutableState

fun Context.checkJioAlert(
    startupPhase: MutableState<StartupPhase>,
    showUpdateDialog: MutableState<Boolean>,
    showJioAlertDialog: MutableState<Boolean>
) {
    if (startupPhase.value != StartupPhase.MAIN_APP) return
    if (showUpdateDialog.value) return

    val prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    val hasSeenJioAlert = prefs.getBoolean("has_seen_jio_alert", false)

    if (!hasSeenJioAlert) {
        showJioAlertDialog.value = true
    }
}
