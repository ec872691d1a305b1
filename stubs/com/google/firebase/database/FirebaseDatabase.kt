// Stand-in for the Firebase Realtime Database client: an in-process tree held in memory for the
// life of the process. Nodes are immutable maps (copy on write), leaves are Long, Double, String
// or Boolean; listeners are told of every change to the value they watch, on the main thread.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDatabase private constructor() {
    private val lock = Any()
    private var root: Any? = null
    private val registrations = mutableListOf<Registration>()
    private val disconnectOps = mutableListOf<Pair<List<String>, String>>()

    private class Registration(val query: Query, val listener: ValueEventListener) {
        var last: DataSnapshot? = null
        @Volatile var active = true
    }

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    /** What `onDisconnect()` calls have queued, e.g. "update Users/u1 {isActive=false}"; never run, since the in-process connection never drops. */
    val queuedOnDisconnect: List<String> get() = synchronized(lock) { disconnectOps.map { it.second } }

    internal fun reset() = synchronized(lock) {
        root = null
        disconnectOps.clear()
        registrations.forEach { it.active = false }
        registrations.clear()
    }

    internal fun recordOnDisconnect(path: List<String>, op: String) = synchronized(lock) { disconnectOps += path to op }

    internal fun cancelOnDisconnect(path: List<String>) = synchronized(lock) {
        disconnectOps.removeAll { (p, _) -> p.size >= path.size && p.subList(0, path.size) == path }
    }

    internal fun snapshot(query: Query): DataSnapshot = synchronized(lock) {
        val path = query.path
        // Here .info always shows a connection with no clock offset, while in Firebase
        // .info/connected changes as the connection drops and returns.
        val node = if (path.firstOrNull() == ".info") Values.walk(mapOf("connected" to true, "serverTimeOffset" to 0L), path.drop(1))
        else Values.walk(root, path)
        query.view(node)
    }

    /** Applies writes (path to already-normalized value, null deletes) as one change, then notifies. */
    internal fun write(writes: List<Pair<List<String>, Any?>>): Task<Void> {
        val due = mutableListOf<Pair<Registration, DataSnapshot>>()
        synchronized(lock) {
            for ((path, _) in writes) if (path.firstOrNull() == ".info") throw DatabaseException("Invalid write location: /${path.joinToString("/")}")
            for ((path, value) in writes) root = setIn(root, path, 0, value)
            for (reg in registrations) {
                val snap = snapshot(reg.query)
                if (reg.last?.sameAs(snap) != true) { reg.last = snap; due += reg to snap }
            }
        }
        due.forEach { (reg, snap) -> onMain { if (reg.active) reg.listener.onDataChange(snap) } }
        return Tasks.forResult(null)
    }

    private fun setIn(node: Any?, path: List<String>, i: Int, value: Any?): Any? {
        if (i == path.size) return if (value is Values.Increment) value.addTo(node) else value
        @Suppress("UNCHECKED_CAST")
        val map = (node as? Map<String, Any>)?.let { LinkedHashMap(it) } ?: LinkedHashMap()
        val child = setIn(map[path[i]], path, i + 1, value)
        if (child == null) map.remove(path[i]) else map[path[i]] = child
        return map.ifEmpty { null }
    }

    internal fun addListener(query: Query, listener: ValueEventListener, once: Boolean) {
        val reg = Registration(query, listener)
        val snap = synchronized(lock) {
            if (!once) registrations += reg
            snapshot(query).also { reg.last = it }
        }
        onMain { if (reg.active) listener.onDataChange(snap) }
    }

    internal fun removeListener(query: Query, listener: ValueEventListener) = synchronized(lock) {
        registrations.removeAll { r -> (r.listener === listener && r.query.path == query.path).also { if (it) r.active = false } }
    }

    companion object {
        private val shared by lazy { FirebaseDatabase() }
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = shared

        /** Listener calls run at once on the main thread, and are posted to it from any other thread. */
        internal fun onMain(block: () -> Unit) {
            // Listeners run inline when the writer is on the main thread, while Firebase always
            // posts them, so they never run inside the writing call.
            if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
        }
    }
}
