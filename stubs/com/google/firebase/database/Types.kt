// Stand-in for the Firebase Realtime Database client's small types: ValueEventListener,
// DatabaseError, DatabaseException, ServerValue and the @IgnoreExtraProperties and @PropertyName annotations.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

class DatabaseError(val code: Int, val message: String, val details: String = "") {
    fun toException(): DatabaseException = DatabaseException("Firebase Database error: $message")
    override fun toString() = "DatabaseError: $message"

    companion object {
        const val DISCONNECTED = -4
        const val PERMISSION_DENIED = -3
        const val UNKNOWN_ERROR = -999
    }
}

object ServerValue {
    /** Written as the current time in milliseconds (a Long). */
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")

    /** Adds [delta] to the number at the path it is written to, inside the write (a missing value counts as 0). */
    @JvmStatic
    fun increment(delta: Long): Any = mapOf(".sv" to mapOf("increment" to delta))
}

/** Unknown keys are always ignored when reading a class here; the annotation only marks intent. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreExtraProperties

/** The key a property is stored under, in place of its JavaBean name (put it on the getter). */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PropertyName(val value: String)
