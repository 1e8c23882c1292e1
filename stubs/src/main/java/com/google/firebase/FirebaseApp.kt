// Stand-in for Firebase's app object: gives the other stand-ins the running application's context.
package com.google.firebase

import android.content.Context

object FirebaseApp {
    val context: Context
        get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
