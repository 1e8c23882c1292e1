package com.zallalor.jalaunapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.firebase.ui.auth.SignInActivity
import com.google.firebase.storage.FirebaseStorage
import net.alhazmy13.mediapicker.PickerActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

/**
 * Test support: drives the app from its start as a user would, and opens the screens the app opens.
 */
object TestApp {

    /** Runs what the app and the stand-ins have posted to the main thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Waits until the background work the test started has ended: Glide's loads (a video upload's
     * thumbnail among them) and what they hand to the main thread, so none of it reaches the next test.
     */
    fun finishBackground() {
        val glide = ReflectionHelpers.getStaticField<Glide?>(Glide::class.java, "glide") ?: return idle()
        val jobs = ReflectionHelpers.getField<Any>(ReflectionHelpers.getField<Any>(glide, "engine"), "engineJobFactory")
        val pools = listOf("diskCacheExecutor", "sourceExecutor", "sourceUnlimitedExecutor", "animationExecutor")
            .map { ReflectionHelpers.getField<ThreadPoolExecutor>(ReflectionHelpers.getField<Any>(jobs, it), "delegate") }
        val busy = { pools.any { it.completedTaskCount < it.taskCount } }
        do {
            while (busy()) Thread.sleep(10)
            idle()
        } while (busy())
    }

    /** Ends each test of a class that holds it as a @Rule with [finishBackground], and lifts [deny]. */
    class Background : ExternalResource() {
        override fun after() {
            finishBackground()
            listOf("read", "write").forEach { System.clearProperty("firestore.deny.$it") }
        }
    }

    /** Makes the backend's rules refuse [access] ("read" or "write") of the paths matching [paths]. */
    fun deny(access: String, paths: String) {
        System.setProperty("firestore.deny.$access", paths)
    }

    /** Stores a document as the backend would hold it, before the app reads it. */
    fun store(path: String, data: Any) {
        datastore().document(path).set(data)
        idle()
    }

    /**
     * Starts an activity as Android does for this intent. Each test has its own storage folders,
     * while FileProvider keeps the folders it first saw, so they are forgotten first.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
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

    /** A small picture or .mp4 file in the device's Pictures or Movies folder, for the picker to list. */
    fun mediaFile(name: String): File {
        val folder = if (name.endsWith(".mp4")) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        val file = File(Environment.getExternalStoragePublicDirectory(folder), name)
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Answers the picker that [from] opened, as a user tapping [file] in its list. */
    fun pick(from: Activity, file: File) {
        val request = shadowOf(from).nextStartedActivityForResult
        val picker = start(PickerActivity::class.java, request.intent).get()
        val list = picker.findViewById<ListView>(PickerActivity.LIST)
        shadowOf(list).performItemClick((0 until list.count).first { list.getItemAtPosition(it) == file.absolutePath })
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    /**
     * Starts the app and signs in through the phone sign-in screen; a new user then gives a name on
     * the profile screen. Returns the screen the app opens next (MainActivity).
     */
    fun signIn(phone: String = "9876543210", name: String = "Ravi Kumar"): Activity {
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

/** Runs the main thread and lets the screens lay themselves out. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.error(id: Int) = findViewById<TextView>(id).error?.toString()

fun Activity.type(id: Int, text: String) {
    findViewById<EditText>(id).setText(text)
    TestApp.idle()
}

/** The stored document at [path] as the app's model, or null when there is none. */
fun <T> doc(path: String, type: Class<T>): T? {
    var result: T? = null
    datastore().document(path).get().addOnSuccessListener { result = it.toObject(type) }
    TestApp.idle()
    return result
}

/** The bytes stored at [path] in the Storage stand-in. */
fun uploaded(path: String): ByteArray {
    val copy = File.createTempFile("uploaded", null)
    FirebaseStorage.getInstance().getReference(path).getFile(copy)
    TestApp.idle()
    return copy.readBytes()
}
