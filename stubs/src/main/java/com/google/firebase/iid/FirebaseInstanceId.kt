// Stand-in for Firebase Instance ID's FirebaseInstanceId: a push token made once per install and
// kept in the app's preferences.
package com.google.firebase.iid

import android.content.Context
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor() {

    val token: String?
        get() {
            val prefs = FirebaseApp.context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE)
            return prefs.getString("token", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("token", it).apply()
            }
        }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
