/*
 * Shows a search field above a three-column poster grid of series matches. A LaunchedEffect keyed
 * on the query text restarts on each edit, which cancels any search still running. It clears the
 * old results and, for a non-blank query, loads fresh ones through seriesResults while the
 * searching flag is set. The body then picks one of four views from the query, that flag and the
 * result count.
 */
package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratMedium

/** Series search: the results for the typed title as posters; a blank query searches nothing. */
@Composable
fun SearchScreen(navController: NavController) {
    val context = LocalContext.current
    // rememberSaveable keeps the typed text across configuration changes; results are only
    // remembered, so after a recreation the effect runs again on the restored query and fetches
    // them anew.
    val query = rememberSaveable { mutableStateOf("") }
    var results by remember { mutableStateOf(emptyList<Movie>()) }
    var searching by remember { mutableStateOf(false) }
    // Each edit cancels the previous run at its suspension point, so only the latest query's
    // results are ever assigned.
    LaunchedEffect(query.value) {
        // Results are cleared before the blank check, so old matches never stay on screen under a
        // new or emptied query.
        results = emptyList()
        if (query.value.isBlank()) return@LaunchedEffect
        searching = true
        results = seriesResults(query)
        searching = false
    }

    Column(Modifier.fillMaxSize().background(StreamifyColors.BgPrimary).padding(16.dp)) {
        Text("Search", color = Color.White, fontSize = 24.sp, fontFamily = montserratBold)
        OutlinedTextField(
            value = query.value, onValueChange = { query.value = it }, singleLine = true,
            placeholder = { Text("Search series", fontFamily = montserratMedium) },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp)
        )
        // A null message selects the spinner and an empty one selects the grid; any other text is
        // shown as it is. The branch order matters: a blank query is checked before searching, and
        // searching before an empty result, so "No series found" appears only after a finished
        // search. For example, "abc" mid-search gives null and a spinner, and no matches after the
        // search gives the not-found text.
        val message = when {
            query.value.isBlank() -> "Type a title to find a series"
            searching -> null
            results.isEmpty() -> "No series found for \"${query.value.trim()}\""
            else -> ""
        }
        when (message) {
            null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = StreamifyColors.Primary) }
            "" -> LazyVerticalGrid(
                GridCells.Fixed(3), contentPadding = PaddingValues(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Cells are keyed by id so they keep their state when results change; a lazy grid
                // rejects duplicate keys, so two results with the same id would throw.
                items(results.size, { results[it].id }) { IOSGlassPosterItem(results[it], context, navController) }
            }
            else -> Text(message, color = StreamifyColors.TextSecondary, fontFamily = montserratMedium, modifier = Modifier.padding(top = 24.dp))
        }
    }
}
