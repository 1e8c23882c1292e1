// Stand-in for FirebaseUI Auth's IdpResponse, FirebaseUiException and ErrorCodes: the sign-in
// result that SignInActivity returns. The stand-in screen has no failing step (no network is
// involved), so it never reports an error.
package com.firebase.ui.auth

import android.content.Intent

class IdpResponse internal constructor(val phoneNumber: String?, val error: FirebaseUiException? = null) {

    internal fun toIntent() = Intent().putExtra(EXTRA_PHONE_NUMBER, phoneNumber)

    companion object {
        private const val EXTRA_PHONE_NUMBER = "idp_phone_number"

        /** Null when the sign-in screen was left with Back. */
        @JvmStatic
        fun fromResultIntent(data: Intent?): IdpResponse? =
            if (data?.hasExtra(EXTRA_PHONE_NUMBER) == true) IdpResponse(data.getStringExtra(EXTRA_PHONE_NUMBER)) else null
    }
}

class FirebaseUiException(val errorCode: Int) : Exception("Sign-in error $errorCode")

object ErrorCodes {
    const val NO_NETWORK = 1
}
