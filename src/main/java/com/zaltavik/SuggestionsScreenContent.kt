/*
 * Renders the suggestions screen body and drives its dialogs from state holders that the caller
 * owns and passes in. The list and loading State values pick between an empty-state prompt, a lazy
 * list and a centered spinner. The dialogs follow as siblings of that Box, and each shows while
 * its MutableState flag is true. Post clicks and dismiss callbacks write those same flags back, so
 * the caller's state stays the only source of truth.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseUser

/**
 * currentUser is fixed at construction, so the login-or-post choice reflects the user passed in,
 * not later sign-ins.
 */
class SuggestionsScreenContent(
    private val viewModel: SuggestionsViewModel,
    private val context: Context,
    private val currentUser: FirebaseUser?,
    private val suggestions: State<List<Suggestion>>,
    private val isLoading: State<Boolean>,
    private val showLoginDialog: MutableState<Boolean>,
    private val showPostDialog: MutableState<Boolean>,
    private val showSuggestionBoxDialog: MutableState<Boolean>
) {
    @Composable
    fun Content(paddingValues: PaddingValues) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // With an empty list and isLoading true, this is false, so an empty LazyColumn renders
            // and the spinner below draws over it.
            if (suggestions.value.isEmpty() && !isLoading.value) {
                EmptySuggestionsState(
                    onPostClick = {
                        if (currentUser == null) {
                            // Signed-out users get the login prompt instead of the post dialog.
                            showLoginDialog.value = true
                        } else {
                            showPostDialog.value = true
                        }
                    }
                )
            } else {
                val suggestionsList = suggestions.value
                androidx.compose.foundation.lazy.LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each item receives the whole list plus its index rather than the element
                    // itself.
                    items(suggestionsList.size) { index ->
                        SuggestionsItemContent(
                            items = suggestionsList,
                            viewModel = viewModel,
                            showLoginDialog = showLoginDialog,
                            index = index
                        )
                    }
                }
            }
            
            // Loading overlay
            if (isLoading.value && suggestions.value.isEmpty()) {
                // This shows only while loading with nothing to display yet; once items exist, a
                // refresh leaves the list visible without a spinner.
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = Color(0xFFE040FB)
                )
            }
        }

        // Post Dialog
        if (showPostDialog.value) {
            // Each dialog checks its own flag independently, so more than one can be composed at
            // once.
            PostSuggestionDialog(
                viewModel = viewModel,
                onDismiss = { showPostDialog.value = false }
            )
        }

        // Login Required Dialog
        if (showLoginDialog.value) {
            LoginRequiredDialogSuggestions(
                onDismiss = { showLoginDialog.value = false }
            )
        }

        // Suggestion Box Intro Dialog
        if (showSuggestionBoxDialog.value) {
            SuggestionBoxIntroDialog(
                onDismiss = {
                    showSuggestionBoxDialog.value = false
                    val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    prefs.edit().putBoolean("has_seen_suggestion_box_intro", true).apply()
                }
            )
        }
    }
}
