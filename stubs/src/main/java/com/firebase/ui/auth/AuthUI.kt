// Stand-in for FirebaseUI Auth's AuthUI: builds the intent that opens the stand-in phone sign-in
// screen (SignInActivity) with the chosen providers, privacy policy link and theme.
package com.firebase.ui.auth

import android.content.Intent
import com.google.firebase.FirebaseApp

class AuthUI private constructor() {

    class IdpConfig private constructor(val defaultCountryIso: String?) {

        class PhoneBuilder {
            private var countryIso: String? = null

            fun setDefaultCountryIso(iso: String) = apply { countryIso = iso }

            fun build() = IdpConfig(countryIso)
        }
    }

    class SignInIntentBuilder internal constructor() {
        private var providers: List<IdpConfig> = emptyList()
        private var privacyPolicyUrl: String? = null
        private var theme = 0

        fun setAvailableProviders(providers: List<IdpConfig>) = apply { this.providers = providers }

        fun setPrivacyPolicyUrl(url: String) = apply { privacyPolicyUrl = url }

        fun setTheme(theme: Int) = apply { this.theme = theme }

        /**
         * Only the first provider's default country ISO code goes into the intent, unlike
         * FirebaseUI, which offers every provider in the list.
         */
        fun build(): Intent = Intent(FirebaseApp.context, SignInActivity::class.java)
            .putExtra(EXTRA_COUNTRY_ISO, providers.firstOrNull()?.defaultCountryIso)
            .putExtra(EXTRA_PRIVACY_POLICY_URL, privacyPolicyUrl)
            .putExtra(EXTRA_THEME, theme)
    }

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    companion object {
        internal const val EXTRA_COUNTRY_ISO = "country_iso"
        internal const val EXTRA_PRIVACY_POLICY_URL = "privacy_policy_url"
        internal const val EXTRA_THEME = "theme"
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance() = instance
    }
}
