// Stand-in for Firebase Auth's FirebaseAuth and FirebaseUser: the signed-in user (uid, phone number),
// kept in the app's preferences so that it stays signed in across restarts.
package com.google.firebase.auth

import android.content.Context
import com.google.firebase.FirebaseApp

class FirebaseUser(val uid: String, val phoneNumber: String?)

class FirebaseAuth private constructor() {

    private val prefs get() = FirebaseApp.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    val currentUser: FirebaseUser?
        get() = prefs.getString(UID, null)?.let { FirebaseUser(it, prefs.getString(PHONE, null)) }

    /** Called by the sign-in screen's stand-in. */
    internal fun signIn(user: FirebaseUser) {
        prefs.edit().putString(UID, user.uid).putString(PHONE, user.phoneNumber).apply()
    }

    companion object {
        const val PREFS = "com.google.firebase.auth"
        const val UID = "uid"
        const val PHONE = "phoneNumber"
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
