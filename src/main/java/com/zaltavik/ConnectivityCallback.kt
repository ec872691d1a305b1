/*
 * Network callback that only logs, under tag "Network", when a network becomes available or is
 * lost. It changes no state.
 */
package com.zaltavik

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log

class ConnectivityCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        Log.d("Network", "Network connection available")
    }

    override fun onLost(network: Network) {
        Log.d("Network", "Network connection lost")
    }
}
