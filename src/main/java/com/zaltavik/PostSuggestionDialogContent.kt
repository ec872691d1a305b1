/*
 * Renders the dialog's submit button. On click it checks the entered name and review, shows an
 * error for the first blank one, and otherwise passes both to viewModel.postSuggestion with two
 * callbacks. The caller owns every state holder: this button reads isLoading and writes the text
 * fields and errorMessage.
 */
package com.zaltavik

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun PostSuggestionDialogContent(
    viewModel: SuggestionsViewModel,
    onDismiss: () -> Unit,
    isLoading: State<Boolean>,
    movieName: MutableState<String>,
    errorMessage: MutableState<String?>,
    review: MutableState<String>,
) {
    // The click lambda is remembered on viewModel and onDismiss only. It reads each holder's value
    // at click time, so it always sees the current text.
    Button(
        onClick = remember(viewModel, onDismiss) {
            {
                // Name is checked before review, so when both are blank only the name message
                // appears. No branch here clears an earlier errorMessage.
                when {
                    movieName.value.isBlank() -> errorMessage.value = "Please enter movie/series name"
                    review.value.isBlank() -> errorMessage.value = "Please share what you liked"
                    else -> viewModel.postSuggestion(movieName.value, review.value,
                        {
                            // The first callback empties both fields before calling onDismiss. The
                            // second callback stores whatever error string it receives.
                            movieName.value = ""
                            review.value = ""
                            onDismiss()
                        },
                        { error -> errorMessage.value = error }
                    )
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !isLoading.value,
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE040FB))
    ) {
        // The button is disabled while loading, so the spinner replaces the label and repeat posts
        // cannot start.
        if (isLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text("Post Suggestion")
        }
    }
}
