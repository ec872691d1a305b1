/*
 * Wraps a username save as a suspend function over a CoroutineScope, passing the user id and
 * trimmed name to checkUsernameAndSave. Its callbacks report the outcome through shared UI state:
 * both clear isLoading, success sets isSuccess and a message, and failure stores the error text.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.CoroutineScope

class UsernameSaveAction(
    private val database: DatabaseReference,
    private val uid: String,
    private val trimmed: String,
    private val isLoading: MutableState<Boolean>,
    private val isSuccess: MutableState<Boolean>,
    private val successMessage: MutableState<String>,
    private val errorMessage: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        checkUsernameAndSave(
            database = database,
            currentUid = uid,
            username = trimmed,
            onSuccess = {
                isLoading.value = false
                isSuccess.value = true
                successMessage.value = "Username updated! 🎉"
            },
            onError = { err ->
                isLoading.value = false
                errorMessage.value = err
            }
        )
    }
}
