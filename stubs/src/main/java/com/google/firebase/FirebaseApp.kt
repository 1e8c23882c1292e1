// Stand-in for Firebase's app object: keeps the application context that the other stand-ins use.
package com.google.firebase

import android.content.Context

object FirebaseApp {
    lateinit var context: Context
}
