package com.zaltavik.util

import android.app.Application
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * PresenceManager - Global lifecycle-aware presence detection
 * 
 * This singleton manager uses ProcessLifecycleOwner to detect when
 * the app moves to the foreground (active) or background (inactive).
 * 
 * When the app goes to background or closes, isActive = false
 * When the app returns to foreground, isActive = true
 */
object PresenceManager : DefaultLifecycleObserver {
    
    private val database = FirebaseDatabase.getInstance().reference
    private val auth = FirebaseAuth.getInstance()
    private var isInitialized = false
    private var connectedListener: ValueEventListener? = null
    
    /**
     * Initialize presence detection (only the first call has an effect)
     */
    fun initialize(application: Application) {
        // Observer registration must happen once; a second addObserver would double every
        // foreground and background write.
        if (isInitialized) return
        isInitialized = true
        
        // Register for lifecycle callbacks
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        
        // Set up .info/connected listener for disconnect detection
        setupConnectionListener()
        
        Log.d("Presence", "✅ PresenceManager initialized")
    }
    
    /**
     * Set up Firebase connection listener
     * onDisconnect() handlers are registered here
     */
    private fun setupConnectionListener() {
        // Without a signed-in user no listener is registered; onUserLoggedIn calls this again
        // after sign-in.
        val userId = auth.currentUser?.uid ?: return
        val userRef = database.child("Users").child(userId)
        val connectedRef = database.child(".info/connected")
        
        connectedListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val connected = snapshot.getValue(Boolean::class.java) ?: false
                // A false value means the connection dropped; nothing is written then, since the
                // queued onDisconnect update covers it.
                if (connected) {
                    // Mark user online (only while the app is in the foreground) and set up
                    // onDisconnect to mark user offline
                    if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) userRef.updateChildren(mapOf(
                        "isActive" to true,
                        "lastSeen" to ServerValue.TIMESTAMP
                    ))
                    // The disconnect write is queued on the server and re-queued on every
                    // reconnect, because a server-side onDisconnect runs only once per connection.
                    userRef.onDisconnect().updateChildren(mapOf(
                        "isActive" to false,
                        "lastSeen" to ServerValue.TIMESTAMP
                    ))
                    Log.d("Presence", "🟢 Connected to Firebase")
                }
            }
            
            override fun onCancelled(error: DatabaseError) {
                Log.e("Presence", "Connection error: ${error.message}")
            }
        }
        
        // Each call adds a new listener and overwrites the field, so calling this twice without
        // logging out leaves the earlier listener attached and impossible to remove here.
        connectedRef.addValueEventListener(connectedListener!!)
    }
    
    /**
     * Called when app moves to foreground
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        setOnline()
        Log.d("Presence", "🟢 App in FOREGROUND")
    }
    
    /**
     * Called when app moves to background
     */
    override fun onStop(owner: LifecycleOwner) {
        // onStop is a process-wide event that arrives after the last activity stops, so switching
        // between activities does not mark the user offline.
        super.onStop(owner)
        setOffline()
        Log.d("Presence", "⚪ App in BACKGROUND")
    }
    
    /**
     * Set user as online (foreground, active)
     */
    private fun setOnline() {
        val userId = auth.currentUser?.uid ?: return
        database.child("Users").child(userId).updateChildren(mapOf(
            "isActive" to true,
            "lastSeen" to ServerValue.TIMESTAMP
        ))
        syncFriendsCopies()
    }
    
    /**
     * Set user as offline (background, inactive)
     */
    private fun setOffline() {
        val userId = auth.currentUser?.uid ?: return
        database.child("Users").child(userId).updateChildren(mapOf(
            "isActive" to false,
            "lastSeen" to ServerValue.TIMESTAMP
        ))
        syncFriendsCopies()
    }

    /**
     * Friends lists read a copy of this user under each friend's Friends node; refresh it after a
     * presence write. Runs at once up to its first suspension, so the signed-in user is read now.
     */
    private fun syncFriendsCopies() {
        CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) { FriendsManager.updateFriendDataForAllFriends() }
    }
    
    /**
     * Sets up the connection listener and marks the user online
     */
    fun onUserLoggedIn() {
        setupConnectionListener()
        setOnline()
    }
    
    /**
     * Marks the user online when the app opens, setting up the connection listener if it is missing
     */
    fun onAppOpen() {
        if (connectedListener == null) setupConnectionListener()
        setOnline()
    }

    /**
     * Marks the user offline and removes the connection listener
     */
    fun onUserLoggedOut() {
        // The offline write needs the uid, so this has to run before the auth sign-out, while
        // currentUser is still set.
        val userId = auth.currentUser?.uid
        if (userId != null) {
            database.child("Users").child(userId).updateChildren(mapOf(
                "isActive" to false,
                "lastSeen" to ServerValue.TIMESTAMP
            ))
            syncFriendsCopies()
        }
        // Clean up listener
        connectedListener?.let {
            // Removing the listener does not cancel the onDisconnect update already queued on the
            // server, so the user is still marked offline when the connection ends.
            database.child(".info/connected").removeEventListener(it)
        }
        connectedListener = null
    }
}
