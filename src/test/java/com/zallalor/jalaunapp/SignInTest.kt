package com.zallalor.jalaunapp

import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.zallalor.jalaunapp.TestApp.idle
import com.zallalor.jalaunapp.TestApp.next
import com.zallalor.jalaunapp.TestApp.start
import com.zallalor.jalaunapp.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Test
    fun newUserSignsInGivesANameAndReachesTheMainScreen() {
        val main = TestApp.signIn("9876543210", "Ravi Kumar")
        assertTrue(main is MainActivity)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        var stored: User? = null
        datastore().collection("users").document(uid).get().addOnSuccessListener { stored = it.toObject(User::class.java) }
        idle()
        assertEquals("+919876543210", stored!!.number)
        assertEquals("Ravi Kumar", stored!!.name)
        // A later start with the stored name goes straight to the main screen.
        assertTrue(next(start(SplashActivity::class.java).get()) is MainActivity)
    }
}
