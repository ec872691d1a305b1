package com.zaltavik

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zaltavik.components.AdsterraConfig
import com.zaltavik.ui.components.FeedbackDialog
import com.zaltavik.ui.theme.ZaltaVikTheme
import com.zaltavik.util.ActiveTimeTracker
import com.zaltavik.util.BadgeManager
import com.zaltavik.util.FCMManager
import com.zaltavik.util.PresenceManager
import com.zaltavik.viewmodel.FeedbackViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.tasks.await

class MainActivity : ComponentActivity() {

    internal val auth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance().reference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Initialize download config
        DownloadConfigManager.initialize()
        
        // Initialize Adsterra ad config
        AdsterraConfig.initialize()
        
        // Initialize Presence Manager for online tracking
        if (auth.currentUser != null) {
            // These managers start only for a user already signed in at launch; ActiveTimeTracker
            // is also started again after a username is completed.
            PresenceManager.initialize(application)
            PresenceManager.onAppOpen()
            // Start listening for badge count updates
            BadgeManager.startListening(applicationContext)
            // Start tracking active usage time
            ActiveTimeTracker.initialize(application)
            
            // Initialize Firebase Cloud Messaging for background notifications
            FCMManager.initialize()
        }
        
        setContent {
            ZaltaVikTheme(darkTheme = true) { // Force dark theme
                var isCheckingUsername by remember { mutableStateOf(true) }
                var showUsernameDialog by remember { mutableStateOf(false) }
                var showWelcomePopup by remember { mutableStateOf(false) }
                var welcomeUsername by remember { mutableStateOf("") }
                
                // New States for flow control
                val context = LocalContext.current
                val startupPhase = remember { mutableStateOf(StartupPhase.CHECKING_NETWORK) }
                
                // Network State
                var hasInternet by remember { mutableStateOf(true) }
                
                // Maintenance State
                var showMaintenance by remember { mutableStateOf(false) }
                var maintenanceMsg by remember { mutableStateOf("") }
                
                // Update State
                val updateDialogState = remember { mutableStateOf(false) }
                var showUpdateDialog by updateDialogState
                var updateApkUrl by remember { mutableStateOf("") }
                var updateVersionName by remember { mutableStateOf("") }

                // Main content, Jio notice and feedback state (the helpers take these holders)
                val isMainContentReady = remember { mutableStateOf(false) }
                val showJioAlertDialog = remember { mutableStateOf(false) }
                val feedbackViewModel: FeedbackViewModel = viewModel()

                // 1. Initial Checks (Internet, Maintenance, Update)
                LaunchedEffect(Unit) {
                    // Check internet
                    hasInternet = isNetworkAvailable(context)
                    // Without a network none of the database reads are attempted; the retry path
                    // recreates the activity to run this effect again.
                    if (!hasInternet) {
                        startupPhase.value = StartupPhase.NO_INTERNET
                        return@LaunchedEffect
                    }
                    
                    // Check Maintenance; a failure here also skips the update check
                    try {
                        // Any exception in this block, from either read, drops to the catch and
                        // falls through to MAIN_APP, so a database failure never blocks the app.
                        val snapshot = FirebaseDatabase.getInstance().getReference("Maintenance").get().await()
                        // A missing or non-boolean "active" counts as false, so maintenance is
                        // shown only when the flag is explicitly true.
                        val isActive = snapshot.child("active").getValue(Boolean::class.java) ?: false
                        val message = snapshot.child("message").getValue(String::class.java) ?: ""
                        if (isActive) {
                            showMaintenance = true
                            maintenanceMsg = message
                            startupPhase.value = StartupPhase.MAINTENANCE
                            return@LaunchedEffect
                        }

                        // Check Update
                        val updateSnapshot = FirebaseDatabase.getInstance().getReference("Update").get().await()
                        val version = updateSnapshot.child("version").getValue(String::class.java)
                        val apk = updateSnapshot.child("apkUrl").getValue(String::class.java)
                        // Both fields must be non-empty; a version with no apkUrl, or the reverse,
                        // is treated as no update.
                        if (!version.isNullOrEmpty() && !apk.isNullOrEmpty()) {
                            // Compared against the "version" string from the Update node; the
                            // dialog opens only when isNewerVersion reports the remote one as
                            // newer, so an equal or older remote version lets startup continue
                            // normally.
                            val currentVersion = "9.9.7"
                            if (isNewerVersion(version, currentVersion)) {
                                showUpdateDialog = true
                                updateApkUrl = apk
                                updateVersionName = version
                                
                                // The main app still loads; the update dialog shows on top of it
                                startupPhase.value = StartupPhase.MAIN_APP
                                return@LaunchedEffect
                            }
                        }
                    } catch (e: Exception) { /* ignore */ }

                    // If all checks pass, enter Main App
                    startupPhase.value = StartupPhase.MAIN_APP
                }

                // 2. Main App Logic (Username check)
                LaunchedEffect(startupPhase.value, showUpdateDialog) { // Keep keys to restart if phase or dialog changes
                    // Runs on every phase change but acts only once MAIN_APP is reached; while the
                    // update dialog is showing, the username check waits, and it runs once the
                    // dialog is dismissed.
                    if (startupPhase.value == StartupPhase.MAIN_APP && !showUpdateDialog) {
                        // A short pause before the database read; the phase is already MAIN_APP,
                        // so the main screen is composed during it.
                        delay(500)
                        val user = auth.currentUser
                        if (user != null) {
                            try {
                                val userRef = database.child("Users").child(user.uid)
                                val snapshot = userRef.get().await()
                                if (snapshot.exists()) {
                                    val username = snapshot.child("username").getValue(String::class.java)
                                    // A present user node with a blank or missing username still
                                    // needs the prompt; only a non-blank name is kept for the
                                    // welcome popup.
                                    showUsernameDialog = username.isNullOrBlank()
                                    if (!username.isNullOrBlank()) welcomeUsername = username
                                } else {
                                    // No user node at all means the account has never picked a
                                    // username.
                                    showUsernameDialog = true
                                }
                            } catch (e: Exception) {
                                // On a failed read the Auth profile decides instead: a blank
                                // display name or the literal "Anonymous User" still triggers the
                                // username prompt.
                                showUsernameDialog = user.displayName.isNullOrBlank() || user.displayName == "Anonymous User"
                            }
                        } else {
                            // Signed-out users are never prompted for a username.
                            showUsernameDialog = false
                        }
                        // Cleared on every path through the signed-in and signed-out branches,
                        // which unblocks the welcome-popup effect below.
                        isCheckingUsername = false
                    }
                }

                // Once the main content shows (and again when the update dialog closes): the Jio
                // notice, then the feedback check
                LaunchedEffect(isMainContentReady.value, showUpdateDialog) {
                    if (!isMainContentReady.value) return@LaunchedEffect
                    checkJioAlert(startupPhase, updateDialogState, showJioAlertDialog)
                    feedbackCheck(feedbackViewModel, isMainContentReady)
                }

                // 3. Welcome Popup
                LaunchedEffect(isCheckingUsername, showUsernameDialog) {
                    // Fires only after the username check finished, no prompt is pending, and
                    // someone is signed in; a username completed later changes showUsernameDialog
                    // and re-runs this check.
                    if (!isCheckingUsername && !showUsernameDialog && auth.currentUser != null) {
                        delay(800) // Let the main page show first
                        // The username may still be empty when the prompt was just completed, so
                        // it is read again from the database; a read failure leaves it empty and
                        // no popup appears.
                        if (welcomeUsername.isEmpty()) {
                            try {
                                auth.currentUser?.uid?.let { uid ->
                                    val snap = database.child("Users").child(uid).get().await()
                                    snap.child("username").getValue(String::class.java)?.let { 
                                        if(it.isNotBlank()) welcomeUsername = it 
                                    }
                                }
                            } catch (e: Exception) {}
                        }
                        if (welcomeUsername.isNotEmpty()) {
                            showWelcomePopup = true
                        }
                    }
                }

                Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
                    // LAYER 1: Main Content
                    when (startupPhase.value) {
                        StartupPhase.LOADING, StartupPhase.CHECKING_NETWORK -> {
                            // Just show black or splash
                        }
                        StartupPhase.NO_INTERNET -> {
                            NoInternetScreen(onRetry = {
                                startupPhase.value = StartupPhase.CHECKING_NETWORK
                                // Re-run the startup checks
                                recreate()
                            })
                        }
                        StartupPhase.MAINTENANCE -> {
                            com.zaltavik.screens.MaintenanceScreen(message = maintenanceMsg)
                        }
                        StartupPhase.MAIN_APP -> {
                            com.zaltavik.ui.theme.ThemeWrapper {
                                MainScreen(
                                    showUsernameDialog = showUsernameDialog,
                                    onUsernameComplete = {
                                        showUsernameDialog = false
                                        com.zaltavik.util.ActiveTimeTracker.initialize(application)
                                    }
                                )
                            }
                            LaunchedEffect(Unit) { markMainContentReady(isMainContentReady) }
                        }
                        // No assignment in this activity ever sets UPDATE_REQUIRED, so this branch
                        // is reached only if the phase is set elsewhere.
                        StartupPhase.UPDATE_REQUIRED -> {
                            // Do nothing here, dialog handles it, but we need to block main app
                            Box(modifier = Modifier.fillMaxSize().background(Color.Black))
                        }
                    }

                    // LAYER 2: Welcome Popup (Highest Z-Index) - Show over Maintenance, NO INTERNET or Main App
                    val shouldShowWelcome = (startupPhase.value == StartupPhase.MAINTENANCE || 
                                           startupPhase.value == StartupPhase.MAIN_APP || 
                                           startupPhase.value == StartupPhase.NO_INTERNET)
                    // The popup is drawn after the main content, so it sits above it in the Box.
                    if (shouldShowWelcome && showWelcomePopup && welcomeUsername.isNotEmpty()) {
                        WelcomePopup(
                            username = welcomeUsername,
                            onDismiss = { showWelcomePopup = false }
                        )
                    }
                    
                    // LAYER 3: Modal Dialogs (Dynamic Update & Username)
                    // Show over Maintenance, No Internet or Main App, not while checking
                    if (startupPhase.value == StartupPhase.MAIN_APP || 
                        startupPhase.value == StartupPhase.MAINTENANCE ||
                        startupPhase.value == StartupPhase.NO_INTERNET) {
                         
                        DynamicUpdateDialog(
                            isOpen = showUpdateDialog,
                            onDismiss = { showUpdateDialog = false },
                            apkUrl = updateApkUrl,
                            newVersion = updateVersionName
                        )
         
                        // Username dialog - Prompt if required
                        if (showUsernameDialog && com.zaltavik.util.NotificationManagerHelper.isUsernameDialogEnabled()) {
                            UsernameDialog(
                                onComplete = { 
                                    showUsernameDialog = false
                                    // Initialize ActiveTimeTracker after username is complete
                                    com.zaltavik.util.ActiveTimeTracker.initialize(application)
                                }
                            )
                        }
                    }

                    // LAYER 4: Main app notices (Jio network, new badge, feedback), not over the update dialog
                    if (startupPhase.value == StartupPhase.MAIN_APP && !showUpdateDialog) {
                        if (showJioAlertDialog.value) {
                            JioNetworkAlertDialog(onDismiss = {
                                showJioAlertDialog.value = false
                                getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("has_seen_jio_alert", true).apply()
                            })
                        }
                        val newBadge = BadgeManager.newBadge.value
                        if (BadgeManager.showBadgeCelebration.value && newBadge != null) {
                            BadgeCelebrationPopup(badge = newBadge, onDismiss = { BadgeManager.dismissCelebration() })
                        }
                        if (feedbackViewModel.showFeedbackDialog) {
                            FeedbackDialog(onFeedbackSubmit = { rating, text -> feedbackViewModel.submitFeedback(rating, text) })
                        }
                    }
                }
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Stop listening for badge updates
        BadgeManager.stopListening()
    }

    internal fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network or no capabilities means offline.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // Reports only that the network claims internet capability, not that it was validated; the
        // database reads may still fail and are caught above.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    // The startup checks and set-up that MainActivityContent calls.

    /** True when the `Maintenance` node is active. */
    fun isMaintenanceMode(info: VersionCheckData?): Boolean = info?.maintenance == true

    /** True when the `Update` node offers a download of a version newer than this one (as the check above). */
    fun isUpdateRequired(info: VersionCheckData?): Boolean {
        val version = info?.latest_version
        return !version.isNullOrEmpty() && !info.download_url.isNullOrEmpty() && isNewerVersion(version, "9.9.7")
    }

    /** True when a user is signed in. */
    fun isUserRegistered(context: Context): Boolean = auth.currentUser != null

    /** Starts the per-user managers that onCreate starts, for a user signed in since (each starts once). */
    fun initializeApp() {
        if (auth.currentUser == null) return
        PresenceManager.initialize(application)
        BadgeManager.startListening(applicationContext)
        FCMManager.initialize()
    }

    /** Loads the remote settings onCreate loads: the server links and the ad config (each loads once). */
    fun setupOffsetApi() {
        DownloadConfigManager.initialize()
        AdsterraConfig.initialize()
    }
}
