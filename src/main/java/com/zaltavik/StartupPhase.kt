package com.zaltavik

/**
 * Stages the app moves through at launch before the main UI shows.
 */
enum class StartupPhase {
    LOADING, NO_INTERNET, MAINTENANCE, MAIN_APP
}
