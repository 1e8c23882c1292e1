/*
 * Decides the first screen after launch from the Firebase sign-in state and the user name cached
 * in default preferences. A signed-in user goes straight to the profile screen or the main screen.
 * Anyone else is sent through the FirebaseUI phone sign-in flow, whose result returns in
 * onActivityResult. After sign-in succeeds, checkUser loads the Firestore document users/<uid>. An
 * existing record is cached and the main screen opens; otherwise a new record is stored and the
 * profile screen opens.
 */
package com.zallalor.jalaunapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.zallalor.jalaunapp.activities.UpdateProfileActivity
import com.zallalor.jalaunapp.fcm.FcmUtils
import com.zallalor.jalaunapp.models.User

class SplashActivity : AppCompatActivity() {


    /**
     * Links the sign-in launch in onCreate to its result in onActivityResult; results with any
     * other request code are ignored there.
     */
    private val RC_SIGN_IN = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val auth = FirebaseAuth.getInstance()

        if (auth.currentUser != null) {

            // A null and an empty name are both treated as missing, so a signed-in user who never
            // saved a name is sent to UpdateProfileActivity; finish() keeps the splash off the
            // back stack.
            if (defaultPrefs(this).getString(Constants.USER_NAME, null) == null || defaultPrefs(this).getString(Constants.USER_NAME, null) == "") {
                startActivity(Intent(this, UpdateProfileActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }

        } else {
            // Phone number is the only sign-in provider, and "in" preselects the country for the
            // number entry.
            val config =
                AuthUI.IdpConfig.PhoneBuilder().setDefaultCountryIso("in").build()

            // Create and launch sign-in intent
            startActivityForResult(
                AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(arrayListOf(config))
                    .setPrivacyPolicyUrl("https://app.example/privacy_policy.html")
                    .setTheme(R.style.BlueTheme)
                    .build(),
                RC_SIGN_IN
            )

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val response = IdpResponse.fromResultIntent(data)

            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the response is assumed non-null, because checkUser reads the phone
                // number from it when it creates a new record.
                checkUser(response!!)
            } else {
                // Sign in failed. If response is null the user canceled the
                // sign-in flow using the back button. Otherwise check
                // response.getError().getErrorCode() and handle the error.

                if (response == null) {
                    Toast.makeText(this, "Login cancelled", Toast.LENGTH_SHORT).show()
                    finish()
                    return
                }

                // A failed, non-cancelled result is assumed to carry an error; NO_NETWORK gets its
                // own message and every other code gets the generic one. Unlike a cancel, these
                // paths leave the activity open.
                if (response.error!!.errorCode == ErrorCodes.NO_NETWORK) {
                    error("No internet")
                    return
                }
                error("Some error occurred")
            }
        }

    }

    private fun checkUser(response: IdpResponse) {

        showLoading("Please wait...")

        val auth = FirebaseAuth.getInstance()
        // Requires a signed-in user, which holds because this runs only after a RESULT_OK sign-in.
        val uid = auth.currentUser!!.uid
        val userDoc = datastore().collection("users").document(uid)

        userDoc.get().addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
            override fun onComplete(result: Task<DocumentSnapshot>) {


                if (result.isSuccessful) {
                    // A returning user; toObject can yield null, and moveForward answers that with
                    // a toast.
                    if (result.result.exists()) {
                        moveForward(result.result.toObject(User::class.java))
                    } else {


                        // The new record is built from the uid and the sign-in phone number, with
                        // the third value null.
                        val user = User(uid, response.phoneNumber!!, null)

                        // The profile screen opens only after the write succeeds, so it never
                        // follows a record that failed to store.
                        userDoc.set(user)
                            .addOnSuccessListener(object : OnSuccessListener<Void> {
                                override fun onSuccess(v: Void?) {
                                    updateProfile(user)
                                }
                            })
                            .addOnFailureListener(object : OnFailureListener {
                                override fun onFailure(it: Exception) {
                                    error("Error, Please try again")
                                }

                            })

                    }
                } else {
                    error("Error, Please try again")
                }

            }

        })

    }

    internal fun moveForward(user: User?) {

        hideLoading()

        if (user != null) {
            // Caching USER_NAME is what lets onCreate skip sign-in and the profile screen next
            // launch; a null or empty name still routes there.
            defaultPrefs(this).edit {
                putString(Constants.USER_ID, user.uid)
                putString(Constants.USER_NAME, user.name)
            }
            FcmUtils.sendRegistrationToServer(this)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
        }
    }


    internal fun updateProfile(user: User?) {
        hideLoading()

        if (user != null) {
            defaultPrefs(this).edit {
                // USER_NAME is not written here, so the next launch checks whatever name was
                // cached before.
                putString(Constants.USER_ID, user.uid)
            }
            FcmUtils.sendRegistrationToServer(this)
            startActivity(Intent(this, UpdateProfileActivity::class.java))
            finish()
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shared failure path: the activity stays on the splash and no retry is started.
     */
    internal fun error(text: String) {

        hideLoading()

        showSnackbar(text)
    }

}
