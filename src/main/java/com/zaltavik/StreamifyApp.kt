/*
 * Application subclass that runs MovieApp's own setup, initializes Firebase, and then starts
 * presence tracking only when a Firebase user is already signed in.
 */
package com.zaltavik

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.zaltavik.util.PresenceManager

class StreamifyApp : MovieApp() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)

        // Initialize presence tracking
        if (FirebaseAuth.getInstance().currentUser != null) {
            PresenceManager.initialize(this)
        }
    }
}
