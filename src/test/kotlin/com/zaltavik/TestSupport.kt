package com.zaltavik

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Shared by the tests: a clean backend, data written as an admin would, users through the stand-in's auth. */
object TestSupport {
    fun resetBackend() = FirebaseApp.resetForTests()

    /** What Android does at process start: creates the manifest's androidx.startup provider (ProcessLifecycleOwner). */
    fun startProcess() {
        // A new process has no AppInitializer yet; without this, a later test's provider would find its work done.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zaltavik.androidx-startup")
    }

    fun write(path: String, value: Any?) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
        // Runs work queued on the main looper, such as listener calls posted from other threads,
        // before the caller reads the result.
        idle()
    }

    /** Creates the account (signed in afterwards) and returns its uid. */
    fun signUp(email: String, password: String = "secret1"): String {
        val task = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
        idle()
        // result throws if the task failed, so a rejected sign-up, such as a reused email, fails
        // the test here.
        return task.result.user!!.uid
    }

    fun signIn(email: String, password: String = "secret1") {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
        idle()
    }

    fun signOut() = FirebaseAuth.getInstance().signOut()

    /** Gives the device a network with internet (Robolectric's default network has no capabilities). */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capabilities are set on the active network, so a caller asking about the active
        // network sees internet.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
