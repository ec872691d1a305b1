// Stand-in for the Firebase core client (FirebaseApp): records the application context and resets
// every in-process Firebase stand-in between tests.
package com.google.firebase

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging

class FirebaseApp private constructor(val applicationContext: Context) {
    val name: String get() = "[DEFAULT]"

    companion object {
        @Volatile private var app: FirebaseApp? = null

        /**
         * The result is never null in this stub, unlike Firebase, which returns null when the
         * resources give no options.
         */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? =
            app ?: FirebaseApp(context.applicationContext ?: context).also { app = it }

        @JvmStatic
        fun getInstance(): FirebaseApp = app ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process.")

        /** Test hook: empties the database, accounts, messaging topics and Firestore documents, and drops all listeners. */
        @JvmStatic
        fun resetForTests() {
            FirebaseDatabase.getInstance().reset()
            FirebaseAuth.getInstance().reset()
            FirebaseMessaging.getInstance().reset()
            FirebaseFirestore.getInstance().reset()
        }
    }
}

/** Base of the stand-ins' exceptions, as in the Firebase SDK. */
open class FirebaseException(message: String) : Exception(message)
