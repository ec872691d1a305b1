// Stand-in for the Firebase Realtime Database client's Query, DatabaseReference and OnDisconnect:
// locations in the in-process tree kept by FirebaseDatabase.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val db: FirebaseDatabase,
    internal val path: List<String>,
    private val orderBy: List<String>? = null,
    private val hasEqual: Boolean = false,
    private val equal: Any? = null,
) {
    open val ref: DatabaseReference get() = DatabaseReference(db, path)

    /**
     * A second orderByChild replaces the first in this stub, while Firebase throws when two
     * orderBy calls are combined.
     */
    fun orderByChild(path: String): Query =
        Query(db, this.path, Values.splitPath(path).ifEmpty { throw DatabaseException("Invalid path: '$path'") }, hasEqual, equal)

    fun equalTo(value: String?): Query = withEqual(value)
    fun equalTo(value: Double): Query = withEqual(value)
    fun equalTo(value: Boolean): Query = withEqual(value)
    private fun withEqual(value: Any?) = Query(db, path, orderBy, true, value)

    /**
     * The query is read from memory and the task is already complete, while Firebase may ask the
     * server and completes later.
     */
    fun get(): Task<DataSnapshot> = Tasks.forResult(db.snapshot(this))
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener = listener.also { db.addListener(this, it, once = false) }
    fun addListenerForSingleValueEvent(listener: ValueEventListener) = db.addListener(this, listener, once = true)
    fun removeEventListener(listener: ValueEventListener) { db.removeListener(this, listener) }

    /** The snapshot this query shows of [node], the value stored at its path. */
    internal fun view(node: Any?): DataSnapshot {
        val by = orderBy ?: return DataSnapshot(ref, node)
        val map = node as? Map<*, *> ?: return DataSnapshot(ref, null)
        fun at(k: String) = Values.walk(map[k], by)
        val keys = map.keys.map { it as String }
            .filter { !hasEqual || Values.compareValues(at(it), equal) == 0 }
            .sortedWith { a, b -> Values.compareValues(at(a), at(b)).takeIf { it != 0 } ?: Values.keyOrder.compare(a, b) }
        val view = LinkedHashMap<String, Any?>().apply { keys.forEach { put(it, map[it]) } }
        return DataSnapshot(ref, view.ifEmpty { null }, keys)
    }
}

class DatabaseReference internal constructor(db: FirebaseDatabase, path: List<String>) : Query(db, path) {
    override val ref: DatabaseReference get() = this
    val key: String? get() = path.lastOrNull()
    val parent: DatabaseReference? get() = if (path.isEmpty()) null else DatabaseReference(db, path.dropLast(1))
    val root: DatabaseReference get() = DatabaseReference(db, emptyList())

    fun child(pathString: String): DatabaseReference {
        val segs = Values.splitPath(pathString)
        if (segs.isEmpty()) throw DatabaseException("Invalid path: '$pathString'")
        segs.forEachIndexed { i, s -> if (!(path.isEmpty() && i == 0 && s == ".info")) Values.checkKey(s) }
        return DatabaseReference(db, path + segs)
    }

    /** A new child location whose key sorts after every key pushed before it; nothing is written. */
    fun push(): DatabaseReference = DatabaseReference(db, path + Values.pushId())

    /**
     * The task is complete at once, while Firebase completes it when the server acknowledges the
     * write.
     */
    fun setValue(value: Any?): Task<Void> = db.write(listOf(path to Values.normalize(value, System.currentTimeMillis())))

    fun removeValue(): Task<Void> = db.write(listOf(path to null))

    /** Multi-path update: each key is a slash path relative to this node; a null value deletes. */
    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        val now = System.currentTimeMillis()
        return db.write(update.map { (k, v) ->
            val segs = Values.splitPath(k).onEach(Values::checkKey).ifEmpty { throw DatabaseException("Invalid path in updateChildren: '$k'") }
            (path + segs) to Values.normalize(v, now)
        })
    }

    fun onDisconnect(): OnDisconnect = OnDisconnect(this)

    override fun equals(other: Any?) = other is DatabaseReference && other.db === db && other.path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = "/" + path.joinToString("/")
}

/** Writes queued for when the connection drops; the in-process connection never drops, so they are only recorded. */
class OnDisconnect internal constructor(private val ref: DatabaseReference) {
    private fun record(op: String, value: Any? = null): Task<Void> {
        ref.db.recordOnDisconnect(ref.path, "$op ${ref.path.joinToString("/")}" + (value?.let { " $it" } ?: ""))
        return Tasks.forResult(null)
    }

    fun setValue(value: Any?): Task<Void> = record("set", value)
    fun removeValue(): Task<Void> = record("remove")
    fun updateChildren(update: Map<String, Any?>): Task<Void> = record("update", update)
    fun cancel(): Task<Void> = Tasks.forResult<Void>(null).also { ref.db.cancelOnDisconnect(ref.path) }
}
