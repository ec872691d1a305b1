/*
 * Shows a toast once when a server switch has been flagged, then clears the flag so it is not
 * repeated.
 */
package com.zaltavik

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

fun playerActivityOnCreateToast(
    context: Context,
    showServerSwitchToast: MutableState<Boolean>
) {
    if (showServerSwitchToast.value) {
        Toast.makeText(context, "Optimizing stream quality...", Toast.LENGTH_SHORT).show()
        showServerSwitchToast.value = false
    }
}
