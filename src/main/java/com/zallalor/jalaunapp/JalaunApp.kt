/*
 * Application class that installs MultiDex support when the process starts.
 */
package com.zallalor.jalaunapp

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

class JalaunApp : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
    }
}
