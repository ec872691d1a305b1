/*
 * Shows a modal dialog with five tappable stars and an optional comment box, and passes the chosen
 * rating and trimmed comment to [onFeedbackSubmit] when Send is pressed. Both values are
 * remembered state local to the dialog, so they start over at 0 and an empty comment whenever the
 * dialog leaves and re-enters the composition.
 */
package com.zaltavik.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.zaltavik.ui.theme.StreamifyColors
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.ui.theme.montserratRegular

/**
 * Asks for a rating of 1 to 5 stars and an optional comment; Send is enabled once a star is chosen.
 * It has no dismiss: it closes when the caller stops showing it.
 */
@Composable
fun FeedbackDialog(onFeedbackSubmit: (Int, String) -> Unit) {
    // 0 means no star has been chosen yet. A tap sets the rating to 1..5, and tapping another star
    // replaces the value rather than adding to it.
    val rating = remember { mutableIntStateOf(0) }
    val text = remember { mutableStateOf("") }
    // Back presses and outside taps reach this empty lambda and change nothing.
    Dialog(onDismissRequest = {}) {
        Column(
            modifier = Modifier.fillMaxWidth().background(StreamifyColors.BgCard, RoundedCornerShape(20.dp)).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Enjoying the app?", color = Color.White, fontSize = 18.sp, fontFamily = montserratBold)
            Text("Rate your experience and tell us what to improve.", color = StreamifyColors.TextSecondary, fontSize = 13.sp, fontFamily = montserratRegular)
            Row {
                // A star is filled when its number is at most the rating: with rating 3, stars 1
                // to 3 are filled and 4 to 5 are outlined.
                for (star in 1..5) {
                    // The lambda captures this iteration's star, so each button sets its own
                    // number.
                    IconButton(onClick = { rating.intValue = star }) {
                        Icon(
                            if (star <= rating.intValue) Icons.Filled.Star else Icons.Outlined.StarBorder,
                            contentDescription = if (star == 1) "1 star" else "$star stars",
                            tint = StreamifyColors.Rating
                        )
                    }
                }
            }
            // The text is stored untrimmed while typing; trimming happens only on submit.
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                placeholder = { Text("Your feedback (optional)") },
                modifier = Modifier.fillMaxWidth()
            )
            // Sends the trimmed text, so "  great " goes out as "great" and a blank comment as an
            // empty string. The button neither closes the dialog nor resets its state, so pressing
            // it again submits again.
            Button(
                onClick = { onFeedbackSubmit(rating.intValue, text.value.trim()) },
                enabled = rating.intValue > 0,
                colors = ButtonDefaults.buttonColors(containerColor = StreamifyColors.Primary),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Send Feedback", fontFamily = montserratBold) }
        }
    }
}
