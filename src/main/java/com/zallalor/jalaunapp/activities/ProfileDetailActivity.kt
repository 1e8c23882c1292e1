/*
 * Shows the signed-in user's profile photo, name and number, and lets them change the name or the
 * photo. A name change goes from a text-input dialog to an update of the user's document, and only
 * after it succeeds does it touch the label and stored preferences. A photo change starts in
 * pickImage, whose result comes back through onActivityResult as a list of file paths; startUpload
 * sends the first one to storage and redraws the image from that local file. The user field, set
 * in onCreate, supplies the uid that both paths use.
 */
package com.zallalor.jalaunapp.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.defaultPrefs
import com.zallalor.jalaunapp.loadImage
import com.zallalor.jalaunapp.models.User
import com.zallalor.jalaunapp.profileImagePath
import com.zallalor.jalaunapp.user
import com.zallalor.jalaunapp.utils.GlideApp
import com.zallalor.jalaunapp.utils.Utils
import java.io.File
import kotlinx.android.synthetic.main.activity_profile_detail.*
import net.alhazmy13.mediapicker.Image.ImagePicker

class ProfileDetailActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any listener can fire; the name dialog and startUpload both read uid
     * from it, so using it earlier would throw.
     */
    lateinit var user: User
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_detail)

        // Throws if the theme gives this activity no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        user = user(this)

        val profileImagePath = profileImagePath(user.uid)
        loadImage(profileImagePath, ivProfileImage)
        tvName.text = user.name
        tvNumber.text = user.number

        btnUpdateName.setOnClickListener {
            MaterialDialog.Builder(this)
                    .title("Change name")
                    .input("Enter your name", user.name) { _, charSequence ->
                        val progressDialog = ProgressDialog(this@ProfileDetailActivity)
                        progressDialog.setMessage("Updating name...")
                        progressDialog.show()

                        // The user's document is keyed by uid. Once the update succeeds, the
                        // label and the "user_name" preference get the same value, so the local
                        // copy matches what was sent.
                        datastore().collection("users").document(user.uid).update("name", charSequence.toString())
                                .addOnCompleteListener {
                                    progressDialog.dismiss()
                                    // On failure it returns early, so the label and the saved name
                                    // keep their old values.
                                    if (!it.isSuccessful) {
                                        Toast.makeText(this@ProfileDetailActivity, "Error updating name", Toast.LENGTH_SHORT).show()
                                        return@addOnCompleteListener
                                    }
                                    Toast.makeText(this@ProfileDetailActivity, "Name updated", Toast.LENGTH_SHORT).show()
                                    tvName.text = charSequence.toString()
                                    defaultPrefs(this@ProfileDetailActivity).edit().putString(Constants.USER_NAME, charSequence.toString()).apply()
                                }
                    }.show()
        }

        btnUpdateImage.setOnClickListener {
            pickImage()
        }
    }

    /**
     * Asks for one image from camera or gallery, compressed at medium level and written under
     * Utils.uploadsFolder; the chosen path arrives later in onActivityResult.
     */
    private fun pickImage() {
        ImagePicker.Builder(this)
                .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                .allowMultipleImages(false)
                .directory(Utils.uploadsFolder)
                .allowOnlineImages(true)
                .build()
    }

    private fun startUpload(path: String) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Updating profile photo...")
        progressDialog.show()

        // The object name depends only on the uid, so each upload replaces the last one, for
        // example uid "abc" always writes profileImages/abc/profile.png, whatever the picked
        // file's format.
        val profileImageFirebasePath = "profileImages/${user.uid}/profile.png"
        val dpRef = FirebaseStorage.getInstance().getReference(profileImageFirebasePath)
        dpRef.putFile(Uri.fromFile(File(path)))
                .addOnFailureListener {
                    progressDialog.dismiss()
                    Toast.makeText(this@ProfileDetailActivity, "Error updating profile image", Toast.LENGTH_SHORT).show()
                }.addOnSuccessListener {
                    progressDialog.dismiss()
                    Toast.makeText(this@ProfileDetailActivity, "Profile image updated", Toast.LENGTH_SHORT).show()
                    // Shows the local file that was just uploaded instead of fetching it back from
                    // storage.
                    GlideApp.with(this).load(path).into(ivProfileImage)
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks and results for other request codes fall through and are ignored.
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val paths = data!!.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH) as List<String>
            // Only the first path is used, which matches the single-image setting in pickImage.
            startUpload(paths[0])
        }
    }

}
