/*
 * Walks the app's sign-in path from SplashActivity. answerSignIn() takes the activity the splash
 * started for a result, starts SignInActivity with that intent, and either presses Back or types a
 * phone number and clicks sign in. It then feeds SignInActivity's result code and intent back to
 * the splash and idles. Tests follow with TestApp.next to the screen the splash opened, and read
 * users/{uid} back through user() to check what was stored.
 */
package com.zallalor.jalaunapp

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.firebase.ui.auth.SignInActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.TestApp.idle
import com.zallalor.jalaunapp.TestApp.next
import com.zallalor.jalaunapp.TestApp.start
import com.zallalor.jalaunapp.models.User
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @get:Rule
    val background = TestApp.Background()

    private fun user(uid: String): User? {
        var stored: User? = null
        // The value is only set once idle() runs the success listener. It stays null if the
        // snapshot maps to no User.
        datastore().collection("users").document(uid).get().addOnSuccessListener { stored = it.toObject(User::class.java) }
        idle()
        return stored
    }

    /** Starts the app and answers its sign-in screen with [phone], or leaves it with Back when null. */
    private fun answerSignIn(phone: String?): Activity {
        val splash = start(SplashActivity::class.java).get()
        // The request's intent is reused so SignInActivity starts exactly as the splash asked.
        val request = shadowOf(splash).nextStartedActivityForResult
        shadowOf(splash).nextStartedActivity // the same start, also listed among the plain ones
        val signIn = start(SignInActivity::class.java, request.intent).get()
        // Back sets no result, so the splash receives the default canceled result code.
        if (phone == null) signIn.onBackPressed() else {
            signIn.findViewById<EditText>(SignInActivity.PHONE).setText(phone)
            signIn.findViewById<Button>(SignInActivity.SIGN_IN).performClick()
        }
        // receiveResult delivers the code and data to the splash as its activity result, the same
        // way Android would on return.
        shadowOf(splash).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        idle()
        return splash
    }

    @Test
    fun newUserSignsInGivesANameAndReachesTheMainScreen() {
        val main = TestApp.signIn("9876543210", "Ravi Kumar")
        assertTrue(main is MainActivity)
        // The Home tab shows the store's home/jalaun with its weather card.
        assertNotNull(main.findViewById<View>(R.id.tvWeather))
        val stored = user(FirebaseAuth.getInstance().currentUser!!.uid)
        // A ten-digit number is stored with the country prefix: "9876543210" becomes
        // "+919876543210".
        assertEquals("+919876543210", stored!!.number)
        assertEquals("Ravi Kumar", stored.name)
        // A later start with the stored name goes straight to the main screen.
        assertTrue(next(start(SplashActivity::class.java).get()) is MainActivity)
    }

    @Test
    fun cancelledSignInSaysSoAndCloses() {
        val splash = answerSignIn(null)
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast())
        assertTrue(splash.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun returningUserWithAStoredNameSignsInStraightToTheMainScreen() {
        TestApp.signIn("9876543210", "Ravi Kumar")
        // A new install: the device keeps nothing, users/{uid} stays on the server.
        val app = RuntimeEnvironment.getApplication()
        // Clearing the FirebaseAuth prefs and the default prefs acts as a fresh install. The user
        // document stays on the server, and the name must come back into the prefs from there.
        app.getSharedPreferences(FirebaseAuth.PREFS, 0).edit().clear().commit()
        defaultPrefs(app).edit().clear().commit()
        assertTrue(next(answerSignIn("9876543210")) is MainActivity)
        assertEquals("Ravi Kumar", defaultPrefs(app).getString(Constants.USER_NAME, null))
    }

    @Test
    fun profileNeedsANameOfFourCharactersAndUploadsThePickedPhoto() {
        // With no name stored for this number, the screen after sign-in is the profile screen.
        val profile = next(answerSignIn("9876543210"))
        val uid = userid()!!
        val name = profile.findViewById<EditText>(R.id.etName)
        val done = profile.findViewById<View>(R.id.btnDone)
        // "Ram" has three characters, so it must fail validation. Nothing opens and the stored
        // name stays empty.
        name.setText("Ram")
        done.performClick()
        idle()
        assertEquals("Please enter valid name", name.error.toString())
        assertNull(shadowOf(profile).nextStartedActivity)
        assertTrue(user(uid)!!.name.isNullOrEmpty())

        // Writes a 4×4 PNG into Pictures so the picker lists it.
        val photo = TestApp.mediaFile("me.png")
        profile.findViewById<View>(R.id.ivProfileImage).performClick()
        TestApp.pick(profile, photo)
        // "Ravi" has four characters, so it is accepted.
        name.setText("Ravi")
        done.performClick()
        idle()
        val main = next(profile)
        assertTrue(main is MainActivity)
        // The header shows the photo's thumbnail, which the backend makes beside it.
        TestApp.finishBackground()
        assertTrue(main.findViewById<ImageView>(R.id.ivProfileImage).drawable is BitmapDrawable)
        assertEquals("Ravi", user(uid)!!.name)
        val copy = File.createTempFile("profile", ".png")
        // Downloads the uploaded file so its bytes can be compared with the picked photo's.
        FirebaseStorage.getInstance().getReference("profileImages/$uid/profile.png").getFile(copy)
        idle()
        assertArrayEquals(photo.readBytes(), copy.readBytes())
    }
}
