/*
 * Lists the startup states: loading, network check, three blocking outcomes and the main app.
 */
package com.zaltavik

enum class StartupPhase {
    LOADING, CHECKING_NETWORK, NO_INTERNET, MAINTENANCE, UPDATE_REQUIRED, MAIN_APP
}
