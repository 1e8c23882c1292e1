package com.zallalor.jalaunapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.firebase.ui.auth.SignInActivity
import com.zallalor.jalaunapp.models.HomeInfo
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Test support: drives the app from its start as a user would, and opens the screens the app opens.
 */
object TestApp {

    /** Runs what the app and the stand-ins have posted to the main thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Stores a document as the backend would hold it, before the app reads it. */
    fun store(path: String, data: Any) {
        datastore().document(path).set(data)
        idle()
    }

    /** Starts an activity as Android does for this intent. */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        val controller = Robolectric.buildActivity(type, intent).setup()
        idle()
        return controller
    }

    /** Opens the screen that [from] started last; fails if it started none. */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} opened no screen")
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent).get()
    }

    /**
     * Starts the app and signs in through the phone sign-in screen; a new user then gives a name on
     * the profile screen. Returns the screen the app opens next (MainActivity).
     */
    fun signIn(phone: String = "9876543210", name: String = "Ravi Kumar"): Activity {
        store("home/jalaun", HomeInfo())
        val splash = start(SplashActivity::class.java).get()
        val request = shadowOf(splash).nextStartedActivityForResult
        val signIn = start(SignInActivity::class.java, request.intent).get()
        signIn.findViewById<EditText>(SignInActivity.PHONE).setText(phone)
        signIn.findViewById<Button>(SignInActivity.SIGN_IN).performClick()
        shadowOf(splash).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        idle()
        var screen = next(splash)
        if (screen.findViewById<EditText>(R.id.etName) != null) {
            screen.findViewById<EditText>(R.id.etName).setText(name)
            screen.findViewById<android.view.View>(R.id.btnDone).performClick()
            idle()
            screen = next(screen)
        }
        return screen
    }
}
