/*
 * Renders a dark full-screen email and password form whose two buttons share one submit routine:
 * Sign Up creates a Firebase Auth account and Login signs in to an existing one. The form text,
 * the error and the busy flag are remembered Compose state, so the auth completion callback can
 * write to them and the screen recomposes. When an account is created, its Users/<uid> record is
 * seeded and onSignupSuccess runs. When sign-up or sign-in fails, the exception message appears
 * under the fields. Go Back hands control to the activity's back dispatcher.
 */
package com.zaltavik

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.zaltavik.ui.theme.montserratBold

/**
 * Email and password form: "Sign Up" creates an account (and its `Users/<uid>` record), "Login"
 * signs in to an existing one; the auth error is shown on failure.
 */
@Composable
fun SignupScreen(onSignupSuccess: () -> Unit) {
    val auth = FirebaseAuth.getInstance()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // busy is true only while an auth request is in flight, and both submit buttons are disabled
    // during that time.
    var busy by remember { mutableStateOf(false) }
    // This is null when no dispatcher owner is provided, and in that case Go Back does nothing.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    // The create flag chooses between creating an account and signing in. Every state change after
    // the request starts happens in the completion listener.
    fun submit(create: Boolean) {
        // Only blank checks happen here, so whitespace-only input is rejected. Email format and
        // password strength errors come back from Firebase through the listener instead.
        if (email.isBlank() || password.isBlank()) {
            error = "Please enter email and password"
            return
        }
        // busy is set before the request so a second tap cannot start another one. The old error
        // is cleared so it does not linger while the request is pending.
        busy = true
        error = null
        // Only the email is trimmed. The password is sent exactly as typed, so leading or trailing
        // spaces become part of it.
        val task = if (create) auth.createUserWithEmailAndPassword(email.trim(), password)
        else auth.signInWithEmailAndPassword(email.trim(), password)
        task.addOnCompleteListener { result ->
            busy = false
            // result.result is read only after isSuccessful, because reading it on a failed task
            // throws. A successful task with no user is handled as a failure.
            val user = if (result.isSuccessful) result.result.user else null
            if (user == null) {
                // A generic message is used when the task carries no exception.
                error = result.exception?.message ?: "Authentication failed"
            } else {
                // Only new accounts get the record. updateChildren merges email and createdAt
                // without removing other fields, and the server clock fills createdAt. The write
                // has no listener, so onSignupSuccess runs without waiting for it.
                if (create) {
                    FirebaseDatabase.getInstance().reference.child("Users").child(user.uid)
                        .updateChildren(mapOf("email" to (user.email ?: ""), "createdAt" to ServerValue.TIMESTAMP))
                }
                onSignupSuccess()
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D0D)).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Welcome to Streamify", color = Color.White, fontSize = 24.sp, fontFamily = montserratBold)
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth()
        )
        // The red line appears only while error is non-null.
        error?.let { Text(it, color = Color.Red, fontSize = 13.sp) }
        Button(
            onClick = { submit(create = true) },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE50914))
        ) { Text("Sign Up", color = Color.White, fontFamily = montserratBold) }
        Button(
            onClick = { submit(create = false) },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE040FB))
        ) { LoginButtonLabel(montserratBold) }
        OutlinedButton(
            onClick = { backDispatcher?.onBackPressed() },
            modifier = Modifier.fillMaxWidth()
        ) { GoBackButtonLabel(montserratBold) }
    }
}
