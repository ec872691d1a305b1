/*
 * Runs the app's startup from one composable and stacks its dialogs on top. A first effect checks
 * the network and a version record, then picks the loading, no-internet, maintenance or main-app
 * phase. A second effect, keyed on the phase, initializes the app and reads the stored user to
 * decide whether the profile dialog is required. Later effects use those flags to show a welcome
 * popup, a one-time network alert and a feedback sync. While the update flag is set it takes
 * precedence and holds back initialization and most dialogs. All state is remembered Compose
 * state, so it survives recomposition but is reset when this content leaves the composition.
 */
package com.zaltavik

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zaltavik.screens.MaintenanceScreen
import com.zaltavik.ui.components.FeedbackDialog
import com.zaltavik.util.BadgeManager
import com.zaltavik.util.PresenceManager
import com.zaltavik.viewmodel.FeedbackViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps the activity so the composable can call its network, maintenance, update, registration and
 * initialization helpers.
 */
class MainActivityContent(private val activity: MainActivity) {

    /**
     * As an operator invoke, an instance is rendered inside a composition by calling it like a
     * function.
     */
    @Composable
    operator fun invoke() {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        val feedbackViewModel: FeedbackViewModel = viewModel()

        // Starts at LOADING, so the first frames show the spinner until step 1 assigns a real
        // phase.
        var startupPhase by remember { mutableStateOf(StartupPhase.LOADING) }
        // Step 1 is keyed on this value, so it reruns only when the value changes, for example
        // from false after a failed check to true after a successful retry.
        var hasInternet by remember { mutableStateOf(true) }
        var isMaintenance by remember { mutableStateOf(false) }
        var maintenanceMessage by remember { mutableStateOf("") }
        // Once true, this flag suppresses app initialization, the profile gate, the network alert,
        // and the badge and feedback dialogs.
        var showUpdateDialog by remember { mutableStateOf(false) }
        var updateDownloadUrl by remember { mutableStateOf("") }
        var updateReleaseNotes by remember { mutableStateOf("") }
        var updateLatestVersion by remember { mutableStateOf("") }
        var isDownloading by remember { mutableStateOf(false) }
        // The download fields below are written only by the update callbacks and read only by the
        // update dialog.
        var downloadProgress by remember { mutableFloatStateOf(0f) }
        var downloadedBytes by remember { mutableLongStateOf(0L) }
        var totalBytes by remember { mutableLongStateOf(0L) }
        var downloadSpeed by remember { mutableStateOf("0 KB/s") }
        var downloadError by remember { mutableStateOf<String?>(null) }

        // Username dialog is mandatory (no skip button)
        var showProfileSetup by remember { mutableStateOf(false) }
        // Starts true so the main-app branch shows a spinner until step 2 finishes; step 3 waits
        // for it to turn false.
        var isCheckingProfile by remember { mutableStateOf(true) }
        var showJioNetworkAlert by remember { mutableStateOf(false) }

        // Setting this to true starts a feedback sync; the sync callback sets it back to false, so
        // a later true can start another sync.
        var isPendingSync by remember { mutableStateOf(false) }

        var showPremiumWelcome by remember { mutableStateOf(false) }
        var premiumWelcomeMessage by remember { mutableStateOf("") }

        val primaryColor = Color(0xFFE50914)
        val secondaryColor = Color(0xFFB3B3B3)

        // STEP 1: Startup checks, run again when a retry finds the network back
        LaunchedEffect(hasInternet) {
            android.util.Log.d("StartupFlow", "=== Starting Sahi Flow ===")
            try {
                // Because the result is written into this effect's own key, an offline result
                // (true to false) relaunches the effect once; the second check also finds no
                // network and stays on NO_INTERNET.
                hasInternet = activity.isNetworkAvailable(context)
                if (!hasInternet) {
                    startupPhase = StartupPhase.NO_INTERNET
                } else {
                    // The null-safe reads below mean a missing version record is tolerated, and
                    // each field falls back to a default.
                    val versionInfo = VersionChecker(context).getVersionCheckData()

                    // Maintenance is tested before the update check, so a record that asks for
                    // both shows only the maintenance screen.
                    if (activity.isMaintenanceMode(versionInfo)) {
                        isMaintenance = true
                        maintenanceMessage = versionInfo?.maintenance_message ?: "Maintenance mode चालू आहे"
                        startupPhase = StartupPhase.MAINTENANCE
                    } else if (activity.isUpdateRequired(versionInfo)) {
                        updateDownloadUrl = versionInfo?.download_url ?: ""
                        updateReleaseNotes = versionInfo?.release_notes ?: "नवीन version उपलब्ध आहे"
                        updateLatestVersion = versionInfo?.latest_version ?: ""
                        showUpdateDialog = true
                        // The update path still enters MAIN_APP, but showUpdateDialog is set
                        // first, so step 2 and the network alert effect see it and do nothing.
                        startupPhase = StartupPhase.MAIN_APP
                    } else {
                        startupPhase = StartupPhase.MAIN_APP
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("StartupFlow", "❌ Error", e)
                // Any failure in the checks falls through to the main app rather than leaving the
                // spinner on screen.
                startupPhase = StartupPhase.MAIN_APP
            }
        }

        // STEP 2: App initialization and profile check
        LaunchedEffect(startupPhase) {
            // This effect restarts only when startupPhase changes, so the update flag is read once
            // for each phase value.
            if (startupPhase == StartupPhase.MAIN_APP && !showUpdateDialog) {
                android.util.Log.d("StartupFlow", "✅ App Start")
                activity.initializeApp()
                activity.setupOffsetApi()
                PresenceManager.onAppOpen()

                try {
                    // Profile must be complete before the main content is shown
                    val localUser = UserDataManager.getUserData(activity)
                    // Anything other than an explicit true requires setup; a null user or a null
                    // is_profile_complete both give true here.
                    showProfileSetup = localUser?.is_profile_complete != true

                    // Prepare the welcome popup for a returning user
                    if (localUser != null && localUser.is_logged_in) {
                        // Only a stored, logged-in user gets a message, and its non-emptiness is
                        // the condition that step 3 and the popup check.
                        premiumWelcomeMessage = "नमस्कार समीर 🙏\n\nनवीन अपडेटेड अॅप खूपच जलद कार्य करते तसेच डेटा वाचवते🪫🕘\n\nसुरू करण्यासाठी शुभेच्छा, तसेच तुमच्या सहकाऱ्यांनी नेहमी स्वस्त आणि जबरदस्त लाभ मिळाले पाहिजे🔴.... अशी प्रार्थना आहे 🤲👍♥️"
                    }
                } catch (e: Exception) {
                    // On error, the dialog is shown if not registered
                    showProfileSetup = !activity.isUserRegistered(activity)
                }
                // This line runs after both the success and the error branch, so the profile
                // spinner always ends once the check finishes.
                isCheckingProfile = false
            }
        }

        // STEP 3: Welcome popup once the profile check is done
        LaunchedEffect(isCheckingProfile, showProfileSetup) {
            // The popup is queued only after the check is done and no setup dialog is pending.
            // After a 1000 ms delay, registration is checked again before the popup is shown.
            if (!isCheckingProfile && !showProfileSetup && premiumWelcomeMessage.isNotEmpty()) {
                delay(1000)
                if (activity.isUserRegistered(activity)) {
                    showPremiumWelcome = true
                }
            }
        }

        // Jio check
        LaunchedEffect(startupPhase) {
            if (startupPhase == StartupPhase.MAIN_APP && !showUpdateDialog) {
                delay(500)

                // The default is false, so the alert appears on first launch; the flag becomes
                // true only in the alert's onDismiss below.
                val hasSeenJioAlert = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    .getBoolean("has_seen_jio_alert", false)

                if (!hasSeenJioAlert) {
                    showJioNetworkAlert = true
                }
            }
        }

        LaunchedEffect(isPendingSync) {
            if (isPendingSync) {
                // The callback clears the pending flag whether or not the sync succeeded; a
                // failure only skips the log line.
                feedbackViewModel.forceSyncFeedbackSafe { success ->
                    isPendingSync = false
                    if (success) {
                        android.util.Log.d("FeedbackSync", "✅ Sync complete")
                    }
                }
            }
        }

        Box(modifier = Modifier.fillMaxSize()) {
            when (startupPhase) {
                // These three phases share the same spinner screen.
                StartupPhase.LOADING, StartupPhase.CHECKING_NETWORK, StartupPhase.UPDATE_REQUIRED -> Box(
                    modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A)),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = primaryColor,
                        strokeWidth = 3.dp
                    )
                }

                // Retry only changes state when the network is back. Then hasInternet flips to
                // true, which relaunches step 1, and the phase returns to LOADING.
                StartupPhase.NO_INTERNET -> NoInternetScreen(
                    onRetry = {
                        hasInternet = activity.isNetworkAvailable(context)
                        if (hasInternet) {
                            startupPhase = StartupPhase.LOADING
                        }
                    },
                    primaryColor = primaryColor,
                    secondaryColor = secondaryColor
                )

                StartupPhase.MAINTENANCE -> MaintenanceScreen(
                    message = maintenanceMessage,
                    primaryColor = primaryColor,
                    secondaryColor = secondaryColor
                )

                StartupPhase.MAIN_APP -> {
                    // The first two branches show the same spinner, so the mandatory profile
                    // dialog appears over a blank spinner rather than over the app.
                    if (isCheckingProfile && !showUpdateDialog) {
                        Box(
                            modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A)),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(40.dp),
                                color = primaryColor,
                                strokeWidth = 3.dp
                            )
                        }
                    } else if (showProfileSetup && !showUpdateDialog) {
                        Box(
                            modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A)),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(40.dp),
                                color = primaryColor,
                                strokeWidth = 3.dp
                            )
                        }
                    } else {
                        // Keyed on Unit, this runs each time the branch enters the composition and
                        // requests one feedback sync.
                        LaunchedEffect(Unit) {
                            isPendingSync = true
                        }
                        MainAppContent()
                    }

                    // Username Dialog - mandatory (no skip)
                    if (showProfileSetup && !isCheckingProfile && !showUpdateDialog) {
                        // Completing setup clears the flag, which switches the branch above to the
                        // main content and reports the login to PresenceManager.
                        UsernameSetupDialog(
                            onCompleted = {
                                showProfileSetup = false
                                PresenceManager.onUserLoggedIn()
                            }
                        )
                    }

                    if (showJioNetworkAlert && !showUpdateDialog) {
                        // Dismissing the alert saves the preference that the delayed check above
                        // reads, so the alert is shown only once per install.
                        JioNetworkAlertDialog(
                            onDismiss = {
                                showJioNetworkAlert = false
                                context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("has_seen_jio_alert", true)
                                    .apply()
                            }
                        )
                    }

                    val showBadgeCelebration = BadgeManager.showBadgeCelebration
                    val newBadge = BadgeManager.newBadge
                    // The !! below relies on the null check in this same condition.
                    if (showBadgeCelebration.value && newBadge.value != null && !showUpdateDialog) {
                        BadgeCelebrationPopup(
                            badge = newBadge.value!!,
                            onDismiss = {
                                BadgeManager.dismissCelebration()
                            }
                        )
                    }

                    // Submitting is left to the view model, which also owns showFeedbackDialog, so
                    // this block never hides the dialog itself.
                    if (feedbackViewModel.showFeedbackDialog && !showUpdateDialog) {
                        FeedbackDialog(
                            onFeedbackSubmit = { rating, feedback ->
                                feedbackViewModel.submitFeedback(rating, feedback)
                            }
                        )
                    }
                }
            }

            // Declared after the phase content inside the Box, so it is drawn on top of whatever
            // phase is showing.
            if (showUpdateDialog) {
                UpdateDialogWithProgress(
                    releaseNotes = updateReleaseNotes,
                    latestVersion = updateLatestVersion,
                    isDownloading = isDownloading,
                    downloadProgress = downloadProgress,
                    downloadedBytes = downloadedBytes,
                    totalBytes = totalBytes,
                    downloadSpeed = downloadSpeed,
                    downloadError = downloadError,
                    onUpdateClick = {
                        downloadError = null
                        isDownloading = true
                        downloadProgress = 0f
                        downloadedBytes = 0L
                        totalBytes = 0L

                        scope.launch {
                            // Progress is bytes divided by total, for example 512000 of 2048000
                            // gives 0.25. A total of 0 gives 0 and avoids division by zero.
                            downloadUpdate(
                                context = context,
                                downloadUrl = updateDownloadUrl,
                                updateReleaseNotes = updateReleaseNotes,
                                onProgress = { bytes, total, speed ->
                                    downloadedBytes = bytes
                                    totalBytes = total
                                    downloadProgress = if (total > 0) bytes.toFloat() / total else 0f
                                    downloadSpeed = "${speed / 1024} KB/s"
                                },
                                onError = { error: String? ->
                                    isDownloading = false
                                    downloadError = error
                                }
                            )
                        }
                    },
                    onDismiss = {
                        downloadError = null
                    }
                )
            }

            // Declared last in the Box, the welcome popup draws above everything, including the
            // update dialog.
            if (showPremiumWelcome && premiumWelcomeMessage.isNotEmpty()) {
                PremiumWelcomePopup(
                    message = premiumWelcomeMessage,
                    onDismiss = {
                        showPremiumWelcome = false
                    }
                )
            }
        }
    }
}
