/*
 * Starts the app under Robolectric with native graphics, following each screen it opens, and
 * reports the screen it settles on. start begins with the launch intent and, for each activity,
 * builds and sets it up, then drains the main looper and takes whatever activity that screen
 * started as the next. The loop ends at the first screen that starts none. That screen's text is
 * then printed by walking its view tree depth-first, and its decor view is drawn into a bitmap and
 * saved as a PNG.
 */
package com.zallalor.jalaunapp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: starts the app as Android would (JalaunApp, then the manifest's
 * launcher activity, then each screen the app opens until it waits for the user), prints what the
 * screen shows and saves its screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var next = app.packageManager.getLaunchIntentForPackage(app.packageName)
        lateinit var screen: Activity
        while (next != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            screen = Robolectric.buildActivity(type, next).setup().get()
            // Draining the looper runs posted callbacks, so a screen that moves on from a later
            // message is still seen as starting its next screen.
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(screen).nextStartedActivity
        }
        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.name}")
        print(root)
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${File("target/screen.png").absolutePath}")
    }

    private fun print(view: View) {
        if (view.visibility != View.VISIBLE) return
        // An empty field prints its hint in brackets, so input boxes show up in the output even
        // before anything is typed.
        if (view is EditText) println("[${view.text.ifEmpty { view.hint }}]")
        else if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
