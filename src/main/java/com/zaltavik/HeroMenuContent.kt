/*
 * Renders a single dropdown item for requesting the shown series. A click closes the menu and
 * sends the request only while the shared flag is unset, then sets the flag. Because the label,
 * icon and enabled state all read that same flag, the item switches to its requested look.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily

@Composable
fun ColumnScope.HeroMenuContent(
    series: SeriesDetail,
    heroContext: Context,
    montserratMedium: FontFamily,
    alreadyRequested: MutableState<Boolean>,
    showMenu: MutableState<Boolean>
) {
    DropdownMenuItem(
        text = { HeroMenuText(
            montserratMedium = montserratMedium,
            alreadyRequested = alreadyRequested
        ) },
        onClick = {
            showMenu.value = false
            if (!alreadyRequested.value) {
                sendSeriesRequest(series, heroContext)
                // The flag is set after sending, so later clicks skip the send. Setting it also
                // disables the item.
                alreadyRequested.value = true
            }
        },
        leadingIcon = {
            AlreadyRequestedIcon(alreadyRequested)
        },
        enabled = !alreadyRequested.value
    )
}
