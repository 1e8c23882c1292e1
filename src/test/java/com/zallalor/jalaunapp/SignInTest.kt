package com.zallalor.jalaunapp

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.firebase.ui.auth.SignInActivity
import com.google.firebase.auth.FirebaseAuth
import com.zallalor.jalaunapp.activities.UpdateProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Test
    fun newUserSignsInAndIsAskedForAName() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(splash).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request.intent).setup().get()
        signIn.findViewById<EditText>(SignInActivity.PHONE).setText("9876543210")
        signIn.findViewById<Button>(SignInActivity.SIGN_IN).performClick()
        val result = shadowOf(signIn)
        shadowOf(splash).receiveResult(request.intent, result.resultCode, result.resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UpdateProfileActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals("+919876543210", FirebaseAuth.getInstance().currentUser!!.phoneNumber)
    }
}
