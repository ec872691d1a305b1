/*
 * Shows a username prompt for the signed-in user that cannot be closed by back press or an outside
 * tap. The Save button launches UsernameSaveAction in the composition's coroutine scope. It passes
 * the database root, the uid, the trimmed text and the dialog's state holders.
 * checkUsernameAndSave holds the emptiness, length and uniqueness checks and the write. Once
 * isSuccess turns true, a LaunchedEffect waits one second and then calls onComplete.
 */
package com.zaltavik

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular
import com.zaltavik.util.ThemeManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Mandatory username prompt for the signed-in user (no skip): the name is checked and saved by
 * [checkUsernameAndSave]; [onComplete] runs once it is saved.
 */
@Composable
fun UsernameDialog(onComplete: () -> Unit) {
    // The theme is collected so the Save button's colour follows ThemeManager changes while the
    // dialog is open.
    val theme by ThemeManager.theme.collectAsState()
    val scope = rememberCoroutineScope()
    val newUsername = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // isSuccess gates both the Save button and the completion effect below.
    val isSuccess = remember { mutableStateOf(false) }
    val successMessage = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }

    // The effect is keyed on isSuccess, so it restarts whenever the flag flips, and only the true
    // case acts. If the dialog leaves the composition during the one-second delay, the effect is
    // cancelled before onComplete.
    LaunchedEffect(isSuccess.value) {
        if (isSuccess.value) {
            delay(1000) // let the success message show
            onComplete()
        }
    }

    // onDismissRequest does nothing and both dismiss properties are off, so a successful save is
    // the only way out.
    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        Column(
            modifier = Modifier.fillMaxWidth().background(StreamifyColors.BgCard, RoundedCornerShape(20.dp)).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            UsernameSetupDialogSingletons.title()
            Text("Your friends will find you by this name.", color = StreamifyColors.TextSecondary, fontSize = 13.sp, fontFamily = montserratRegular)
            OutlinedTextField(
                value = newUsername.value,
                onValueChange = { newUsername.value = it; errorMessage.value = "" },
                singleLine = true,
                placeholder = UsernameSetupDialogSingletons.placeholder,
                leadingIcon = { UsernameIconContent(theme, errorMessage, isSuccess)() },
                trailingIcon = { UsernameRowContent(newUsername)() },
                modifier = Modifier.fillMaxWidth()
            )
            if (errorMessage.value.isNotEmpty()) Text(errorMessage.value, color = Color(0xFFFF5252), fontSize = 12.sp)
            if (successMessage.value.isNotEmpty()) Text(successMessage.value, color = Color(0xFF10B981), fontSize = 12.sp)
            Button(
                onClick = {
                    val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return@Button
                    isLoading.value = true
                    errorMessage.value = ""
                    scope.launch(block = UsernameSaveAction(
                        FirebaseDatabase.getInstance().reference, uid, newUsername.value.trim(),
                        isLoading, isSuccess, successMessage, errorMessage
                    ))
                },
                enabled = !isLoading.value && !isSuccess.value,
                colors = ButtonDefaults.buttonColors(containerColor = theme.primaryColor),
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isLoading.value) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                else Text("Save", fontFamily = montserratBold)
            }
        }
    }
}

/** The username prompt that MainActivityContent shows. */
@Composable
fun UsernameSetupDialog(onCompleted: () -> Unit) = UsernameDialog(onComplete = onCompleted)

/**
 * Saves [username] as the user's name when it is not empty, at most 20 characters and not
 * already another user's (`Users/ * /username`); otherwise reports why through [onError].
 */
suspend fun checkUsernameAndSave(
    database: DatabaseReference,
    currentUid: String,
    username: String,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    // The checks run cheapest first. For example, a 21-character name fails at the length check
    // without any database call. Length counts UTF-16 chars.
    if (username.isEmpty()) return onError("Username cannot be empty")
    if (username.length > 20) return onError("Username must be 20 characters or less")
    try {
        val users = database.child("Users").orderByChild("username").equalTo(username).get().await()
        // A match on the user's own node does not count, so saving one's current name again
        // succeeds. Any other node holding exactly this string blocks it. equalTo is
        // case-sensitive, so names that differ only in case both pass.
        if (users.children.any { it.key != currentUid }) return onError("Username already taken")
        // onSuccess runs only after this write has completed.
        database.child("Users").child(currentUid).child("username").setValue(username).await()
        onSuccess()
    } catch (e: Exception) {
        onError(e.message ?: "Could not save username")
    }
}
