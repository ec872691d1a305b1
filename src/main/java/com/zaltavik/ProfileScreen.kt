/*
 * Renders the profile screen in one of three states: signed out, loading and loaded. While a user
 * is signed in, a DisposableEffect keyed on the uid attaches two Realtime Database listeners. One
 * watches the user node and feeds userProfile and isLoading; the other watches its badges child
 * and feeds userBadges. Both are removed when the uid changes or the screen leaves composition.
 * Log-out stops presence, the FCM token and badge listening, then signs out and sets currentUser
 * to null, which recomposes the screen into the signed-out view.
 */
package com.zaltavik

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.ui.theme.montserratBold
import com.zaltavik.util.ActiveTimeTracker
import com.zaltavik.util.BadgeManager
import com.zaltavik.util.FCMManager
import com.zaltavik.util.PresenceManager
import com.zaltavik.util.UserBadge

/**
 * The signed-in user's profile, live from `Users/<uid>`: name, email, active time, points, medal
 * and the next one, badges, and log-out. Signed out, it offers the login screen.
 */
@Composable
fun ProfileScreen(navController: NavController) {
    val context = LocalContext.current
    // The user is read only once, on first composition; after that only the log-out button changes
    // it, by setting it to null.
    var currentUser by remember { mutableStateOf(FirebaseAuth.getInstance().currentUser) }
    // A local val can be smart-cast after the null check below, which a delegated var cannot, so
    // user is non-null from here on.
    val user = currentUser
    val modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D0D)).padding(24.dp)
    if (user == null) {
        Column(modifier, Arrangement.spacedBy(16.dp, Alignment.CenterVertically), Alignment.CenterHorizontally) {
            Text("You are not logged in", color = Color.White, fontSize = 18.sp, fontFamily = montserratBold)
            // Opens SignupActivity as a separate activity rather than a navigation route.
            Button(
                onClick = { context.startActivity(Intent(context, SignupActivity::class.java)) },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE040FB))
            ) { LoginButtonLabel(montserratBold) }
            SuggestionBoxButton(navController)
        }
        // The early return skips the database setup below, so no listener exists while the user is
        // signed out.
        return
    }

    // Keying on the uid gives another account a fresh profile, loading flag and badge list instead
    // of the previous user's values.
    val userProfile = remember(user.uid) { mutableStateOf(UserProfile(uid = user.uid)) }
    val isLoading = remember(user.uid) { mutableStateOf(true) }
    val userBadges = remember(user.uid) { mutableStateOf(emptyList<UserBadge>()) }
    // onDispose removes each listener object that the add calls returned, from the same paths they
    // were added to; without this, the listeners would keep writing into state after the screen is
    // gone.
    DisposableEffect(user.uid) {
        val userRef = FirebaseDatabase.getInstance().reference.child("Users").child(user.uid)
        val userListener = userRef.addValueEventListener(ProfileUserListener(user.uid, user, userProfile, isLoading))
        val badgesListener = userRef.child("badges").addValueEventListener(ProfileBadgesListener(userBadges))
        onDispose {
            userRef.removeEventListener(userListener)
            userRef.child("badges").removeEventListener(badgesListener)
        }
    }
    // The spinner stays up until isLoading becomes false; of the code here, only the user listener
    // that was given isLoading can clear it.
    if (isLoading.value) {
        Column(modifier, Arrangement.Center, Alignment.CenterHorizontally) { CircularProgressIndicator(color = Color(0xFFE040FB)) }
        return
    }

    val profile = userProfile.value
    // The returned triple is destructured into the next medal's name, the remaining time that
    // formatTime renders, and the fraction that fills the bar below.
    val (nextMedal, minutesLeft, progress) = ActiveTimeTracker.getNextMedalInfo(profile.totalActiveTime)
    Column(modifier.verticalScroll(rememberScrollState()), Arrangement.spacedBy(10.dp)) {
        // A blank username falls back to "No username", so the header is never empty.
        Text(profile.username.ifBlank { "No username" }, color = Color.White, fontSize = 24.sp, fontFamily = montserratBold)
        Text(profile.email, color = Color(0xFFB3B3B3))
        Text("Active time: ${ActiveTimeTracker.formatTime(profile.totalActiveTime)}", color = Color.White)
        Text("Points: ${profile.totalPoints}", color = Color.White)
        Text(
            "Medal: ${ActiveTimeTracker.getMedalEmoji(profile.currentMedal)} ${ActiveTimeTracker.getMedalName(profile.currentMedal)}",
            color = ActiveTimeTracker.getMedalColor(profile.currentMedal)
        )
        // The "MAX" value from getNextMedalInfo shows the top-medal message instead of a
        // countdown.
        Text(
            if (nextMedal == "MAX") "Highest medal reached" else "Next: $nextMedal in ${ActiveTimeTracker.formatTime(minutesLeft)}",
            color = Color(0xFFB3B3B3)
        )
        // progress is passed as a lambda, so the bar reads the value when it draws.
        LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth(), color = Color(0xFFE040FB))
        Text("Badges (${userBadges.value.size})", color = Color.White, fontFamily = montserratBold)
        userBadges.value.forEach { badge ->
            val color = runCatching { Color(android.graphics.Color.parseColor(badge.color)) }.getOrDefault(Color(0xFFE040FB))
            Row(Modifier.background(color.copy(alpha = 0.25f), RoundedCornerShape(8.dp)).padding(8.dp)) {
                // trim drops the separating space when the icon is blank, so the name does not
                // start with a gap.
                Text("${badge.icon} ${badge.name}".trim(), color = Color.White)
            }
        }
        SuggestionBoxButton(navController)
        // Setting currentUser to null is what switches the screen to the signed-out branch; the
        // uid-keyed effect is then disposed, which detaches both listeners.
        Button(
            onClick = {
                // Presence, token and badge listener all need the uid, so they end before sign-out.
                PresenceManager.onUserLoggedOut()
                FCMManager.clearToken()
                BadgeManager.stopListening()
                FirebaseAuth.getInstance().signOut()
                currentUser = null
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE50914))
        ) { Text("Log Out", color = Color.White, fontFamily = montserratBold) }
    }
}

/**
 * Both the signed-out and the signed-in layouts use this button, so the "suggestions" route is
 * reachable either way.
 */
@Composable
private fun SuggestionBoxButton(navController: NavController) {
    OutlinedButton(onClick = { navController.navigate("suggestions") }, modifier = Modifier.fillMaxWidth()) {
        Text("Suggestion Box", color = Color.White, fontFamily = montserratBold)
    }
}
