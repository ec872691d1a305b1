/*
 * Builds the suggestion box: a scaffold whose add button opens either a login prompt or the post
 * dialog, suggestion cards with upvote toggles, an empty state, and the post, login-required and
 * first-visit intro dialogs. The suggestion list and loading flag come from SuggestionsViewModel
 * as collected flows. Dialog visibility lives in remembered MutableState holders, which
 * SuggestionsScreen hands with the view model to SuggestionsScreenContent for the body. Posting
 * and upvoting need a current Firebase user, and without one the login dialog leads to
 * SignupActivity.
 */
package com.zaltavik

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.auth.FirebaseAuth
import com.zaltavik.ui.theme.montserratBold

/**
 * This one colour is used for the add button, the author line, the active upvote icon and the
 * dialog buttons.
 */
private val Accent = Color(0xFFE040FB)

/** The suggestion box: everyone's suggestions, newest first, with a button to post one. */
@Composable
fun SuggestionsScreen(viewModel: SuggestionsViewModel = viewModel()) {
    val context = LocalContext.current
    // The user is read at composition, so a sign-in finished elsewhere is noticed only when this
    // screen recomposes.
    val currentUser = FirebaseAuth.getInstance().currentUser
    // These are kept as State objects rather than delegated values, so they can be passed whole to
    // SuggestionsScreenContent.
    val suggestions = viewModel.suggestions.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val showLoginDialog = remember { mutableStateOf(false) }
    val showPostDialog = remember { mutableStateOf(false) }
    // The preference is read only on the first composition. The intro shows while
    // has_seen_suggestion_box_intro is false, which is also its default when the key is absent.
    val showIntro = remember {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        mutableStateOf(!prefs.getBoolean("has_seen_suggestion_box_intro", false))
    }
    // The add button routes by sign-in state: with no user it opens the login dialog, and
    // otherwise it opens the post dialog.
    Scaffold(
        containerColor = Color(0xFF0D0D0D),
        floatingActionButton = {
            FloatingActionButton(
                onClick = { if (currentUser == null) showLoginDialog.value = true else showPostDialog.value = true },
                containerColor = Accent
            ) { Icon(Icons.Filled.Add, contentDescription = "Post suggestion", tint = Color.White) }
        }
    ) { padding ->
        SuggestionsScreenContent(
            viewModel, context, currentUser, suggestions, isLoading, showLoginDialog, showPostDialog, showIntro
        ).Content(padding)
    }
}

@Composable
fun SuggestionCard(suggestion: Suggestion, viewModel: SuggestionsViewModel, onLoginRequired: () -> Unit) {
    // upvotes is keyed by uid. For example, a map holding the viewer's uid draws the filled,
    // accented icon. A signed-out viewer's uid is null, so they never see a suggestion as upvoted.
    val uid = FirebaseAuth.getInstance().currentUser?.uid
    val upvoted = uid != null && suggestion.upvotes.containsKey(uid)
    Column(
        Modifier.fillMaxWidth().background(Color(0xFF1A1A1A), RoundedCornerShape(12.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(suggestion.movieName, color = Color.White, fontSize = 18.sp, fontFamily = montserratBold)
        Text(suggestion.review, color = Color(0xFFB3B3B3))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("by ${suggestion.username}", color = Accent, fontSize = 12.sp, modifier = Modifier.weight(1f))
            // A signed-out tap goes to onLoginRequired and never reaches the view model.
            TextButton(onClick = { if (uid == null) onLoginRequired() else viewModel.toggleUpvote(suggestion.id) }) {
                Icon(
                    if (upvoted) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                    contentDescription = if (upvoted) "Upvoted" else "Upvote",
                    tint = if (upvoted) Accent else Color.White
                )
                // The number comes from the stored upvoteCount field and is not counted from the
                // upvotes map.
                Text("${suggestion.upvoteCount}", color = Color.White, modifier = Modifier.padding(start = 4.dp))
            }
        }
    }
}

@Composable
fun EmptySuggestionsState(onPostClick: () -> Unit) {
    // onPostClick goes straight to the button, so the caller decides whether posting needs a
    // login.
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.Center, Alignment.CenterHorizontally) {
        Text("No suggestions yet", color = Color.White, fontSize = 18.sp, fontFamily = montserratBold)
        Text("Be the first to suggest a movie or series", color = Color(0xFFB3B3B3))
        Button(onClick = onPostClick, colors = ButtonDefaults.buttonColors(containerColor = Accent)) { Text("Post a Suggestion") }
    }
}

@Composable
fun PostSuggestionDialog(viewModel: SuggestionsViewModel, onDismiss: () -> Unit) {
    // Inputs and the error live only while the dialog is composed, so reopening the dialog starts
    // blank.
    val movieName = remember { mutableStateOf("") }
    val review = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Suggest a Movie or Series") },
        text = {
            Column {
                // Editing either field clears errorMessage, so an error stays visible only until
                // the next keystroke.
                OutlinedTextField(movieName.value, { movieName.value = it; errorMessage.value = null }, label = { Text("Movie/Series name") })
                OutlinedTextField(review.value, { review.value = it; errorMessage.value = null }, label = { Text("What did you like?") })
                PostSuggestionErrorText(errorMessage)
            }
        },
        confirmButton = {
            PostSuggestionDialogContent(viewModel, onDismiss, viewModel.isLoading.collectAsState(), movieName, errorMessage, review)
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

@Composable
fun LoginRequiredDialogSuggestions(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The login button dismisses the dialog first and then starts SignupActivity from this
    // context.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Login Required") },
        text = { Text("Please log in to post and upvote suggestions.") },
        confirmButton = {
            Button(
                onClick = { onDismiss(); context.startActivity(Intent(context, SignupActivity::class.java)) },
                colors = ButtonDefaults.buttonColors(containerColor = Accent)
            ) { LoginButtonLabel(montserratBold) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { GoBackButtonLabel(montserratBold) } }
    )
}

@Composable
fun SuggestionBoxIntroDialog(onDismiss: () -> Unit) {
    // Both the Got it button and an outside tap go through onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Welcome to the Suggestion Box") },
        text = { Text("Suggest movies and series you loved, and upvote the ones others shared.") },
        confirmButton = { Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = Accent)) { Text("Got it") } }
    )
}
