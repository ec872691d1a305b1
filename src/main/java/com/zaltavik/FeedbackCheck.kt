/*
 * Once main content is ready and auth.currentUser is non-null, waits two seconds, then asks the
 * feedback view model whether to show feedback.
 */
package com.zaltavik

import androidx.compose.runtime.MutableState

import com.zaltavik.viewmodel.FeedbackViewModel

import kotlinx.coroutines.delay

suspend fun MainActivity.feedbackCheck(
    feedbackViewModel: FeedbackViewModel,
    isMainContentReady: MutableState<Boolean>
) {
    if (!isMainContentReady.value) return
    if (auth.currentUser == null) return

    delay(2000)
    feedbackViewModel.checkShouldShowFeedback()
}
