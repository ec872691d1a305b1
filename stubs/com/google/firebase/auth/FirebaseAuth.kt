// Stand-in for the Firebase Authentication client: email and password accounts held in memory for
// the life of the process; the signed-in user is the last one created or signed in.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import kotlin.random.Random

class FirebaseUser internal constructor(
    val uid: String,
    val email: String?,
    val displayName: String? = null,
    val photoUrl: Uri? = null,
)

class AuthResult internal constructor(val user: FirebaseUser?)

/** Failure of an auth call; [errorCode] names the reason (e.g. ERROR_EMAIL_ALREADY_IN_USE), the message says it in words. */
class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

class FirebaseAuth private constructor() {
    private class Account(val user: FirebaseUser, val password: String)

    private val accounts = mutableMapOf<String, Account>()

    @Volatile var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = attempt {
        val key = checkEmail(email)
        if (password.length < 6) fail("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]")
        if (key in accounts) fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        val uid = (1..28).map { ALNUM[Random.nextInt(ALNUM.length)] }.joinToString("")
        Account(FirebaseUser(uid, email.trim()), password).also { accounts[key] = it }.user
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = attempt {
        val account = accounts[checkEmail(email)]
            ?: fail("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.")
        if (account.password != password) fail("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
        account.user
    }

    fun signOut() { currentUser = null }

    internal fun reset() = synchronized(accounts) { accounts.clear(); currentUser = null }

    private fun checkEmail(email: String): String {
        if (!EMAIL.matches(email.trim())) fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
        return email.trim().lowercase()
    }

    private fun fail(code: String, message: String): Nothing = throw FirebaseAuthException(code, message)

    /**
     * In this stub, tasks are already complete when returned, with currentUser set before the call
     * returns; the real client completes its Task later, after contacting the Firebase backend.
     */
    private fun attempt(block: () -> FirebaseUser): Task<AuthResult> = try {
        val user = synchronized(accounts) { block() }
        currentUser = user
        Tasks.forResult(AuthResult(user))
    } catch (e: FirebaseAuthException) {
        Tasks.forException(e)
    }

    companion object {
        private const val ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+")
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}
