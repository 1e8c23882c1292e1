// Stand-in for FirebaseUI Auth's phone sign-in screens: a phone number field and a "Sign in" button.
// The number (with the default country's calling code when it has no "+") is signed in with the
// FirebaseAuth stand-in under a uid derived from the number, so the same number is the same user.
// Back leaves with RESULT_CANCELED and no response.
package com.firebase.ui.auth

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.text.util.Linkify
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import java.util.UUID

class SignInActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getIntExtra(AuthUI.EXTRA_THEME, 0).let { if (it != 0) setTheme(it) }
        super.onCreate(savedInstanceState)
        val phone = EditText(this).apply {
            id = PHONE
            hint = "Phone number"
            inputType = InputType.TYPE_CLASS_PHONE
        }
        val signIn = Button(this).apply {
            id = SIGN_IN
            text = "Sign in"
            setOnClickListener { signIn(phone) }
        }
        val policy = TextView(this).apply {
            text = intent.getStringExtra(AuthUI.EXTRA_PRIVACY_POLICY_URL)?.let { "Privacy policy: $it" }
            autoLinkMask = Linkify.WEB_URLS
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (24 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            addView(TextView(this@SignInActivity).apply { text = "Sign in with your phone number"; textSize = 20f })
            addView(phone)
            addView(signIn)
            addView(policy)
        })
    }

    private fun signIn(field: EditText) {
        var number = field.text.toString().filter { it == '+' || it.isDigit() }
        if (number.isEmpty()) {
            field.error = "Enter your phone number"
            return
        }
        if (!number.startsWith("+")) {
            intent.getStringExtra(AuthUI.EXTRA_COUNTRY_ISO)?.let { callingCodes[it] }?.let { number = "+$it" + number.trimStart('0') }
        }
        if (!number.matches(Regex("\\+[0-9]{7,15}"))) {
            field.error = "Enter a valid phone number with its country code"
            return
        }
        val uid = UUID.nameUUIDFromBytes(number.toByteArray()).toString().replace("-", "")
        FirebaseAuth.getInstance().signIn(FirebaseUser(uid, number))
        setResult(RESULT_OK, IdpResponse(number).toIntent())
        finish()
    }

    companion object {
        /** View ids of the phone field and the sign-in button. */
        const val PHONE = 1
        const val SIGN_IN = 2
        private val callingCodes = mapOf("in" to "91")
    }
}
