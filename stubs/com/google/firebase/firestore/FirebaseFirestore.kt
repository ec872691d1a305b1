// Stand-in for the Cloud Firestore client: only what SearchUsersItem calls (read one document's
// string field), over documents held in memory for the life of the process; `set` seeds them.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    internal val documents = mutableMapOf<String, Map<String, Any?>>()

    fun collection(path: String): CollectionReference = CollectionReference(this, path.trim('/'))

    internal fun reset() = synchronized(documents) { documents.clear() }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    fun document(id: String): DocumentReference = DocumentReference(db, "$path/${id.trim('/')}")
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(id, synchronized(db.documents) { db.documents[path] }))

    fun set(data: Map<String, Any?>): Task<Void> {
        synchronized(db.documents) { db.documents[path] = HashMap(data) }
        return Tasks.forResult(null)
    }
}

class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {
    fun exists(): Boolean = fields != null
    fun getString(field: String): String? = fields?.get(field) as? String
}
