/*
 * Holds the feedback dialog state for Compose. One coroutine asks the repository whether the
 * dialog should appear, and another re-reads that answer and reports whether the read worked. A
 * third submits a rating and text. The three flags are Compose state with private setters, so the
 * UI reads them and only these methods change them. submitFeedback raises isSubmitting around the
 * repository call and closes the dialog once it succeeds.
 */
package com.zaltavik.viewmodel

import android.app.Application

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.zaltavik.data.repository.FeedbackRepository

import kotlinx.coroutines.launch

class FeedbackViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = FeedbackRepository()

    var showFeedbackDialog by mutableStateOf(false)
        private set

    var isSubmitting by mutableStateOf(false)
        private set

    var feedbackSubmitted by mutableStateOf(false)
        private set

    /**
     * Check if feedback dialog should be shown
     */
    fun checkShouldShowFeedback() {
        viewModelScope.launch {
            val shouldShow = repository.shouldShowFeedbackDialog()
            showFeedbackDialog = shouldShow
            android.util.Log.d("FeedbackVM", "📋 Should show feedback dialog: $shouldShow")
        }
    }

    /**
     * Reads the feedback state again now; [onDone] gets whether the read worked
     */
    fun forceSyncFeedbackSafe(onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            // runCatching turns a thrown repository error into a failed result, so the dialog flag
            // keeps its old value and onDone receives false.
            val result = runCatching { repository.shouldShowFeedbackDialog() }
            result.onSuccess { showFeedbackDialog = it }
            onDone(result.isSuccess)
        }
    }

    /**
     * Submit feedback
     */
    fun submitFeedback(rating: Int, feedbackText: String) {
        // Only ratings 1 to 5 reach the repository; 0 or 6 return at once without touching
        // isSubmitting.
        if (rating < 1 || rating > 5) {
            android.util.Log.e("FeedbackVM", "❌ Invalid rating: $rating")
            return
        }

        viewModelScope.launch {
            isSubmitting = true

            val result = repository.submitFeedback(rating, feedbackText)

            if (result.isSuccess) {
                feedbackSubmitted = true
                showFeedbackDialog = false
                android.util.Log.d("FeedbackVM", "✅ Feedback submitted successfully!")
            } else {
                // On failure the dialog stays open and feedbackSubmitted keeps its value.
                android.util.Log.e("FeedbackVM", "❌ Failed to submit feedback")
            }

            isSubmitting = false
        }
    }
}
