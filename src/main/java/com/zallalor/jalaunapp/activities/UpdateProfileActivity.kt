/*
 * Lets the signed-in user change their display name and, optionally, their profile picture.
 * Tapping the image opens a gallery picker, and onActivityResult stores the chosen file in
 * imagePath and previews it. Tapping Done validates the name and writes it to the user's Firestore
 * document. Only after that write succeeds is the name cached in preferences and the picked image
 * uploaded to Storage, after which MainActivity opens and this screen closes.
 */
package com.zallalor.jalaunapp.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.MainActivity
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.defaultPrefs
import com.zallalor.jalaunapp.loadImage
import com.zallalor.jalaunapp.profileImagePath
import com.zallalor.jalaunapp.userid
import com.zallalor.jalaunapp.utils.GlideApp
import kotlinx.android.synthetic.main.activity_update_profile.*
import net.alhazmy13.mediapicker.Image.ImagePicker
import java.io.File

class UpdateProfileActivity : AppCompatActivity() {

    /**
     * Stays null until the picker returns a file, and updateProfile skips the upload while it is
     * null.
     */
    var imagePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profile)

        ivProfileImage.setOnClickListener {
            pickImage()
        }

        btnDone.setOnClickListener {
            updateProfile()
        }

        // Shows the stored picture first, so the user sees their current image before picking a
        // new one.
        loadImage(profileImagePath(userid()!!), ivProfileImage)
    }

    private fun pickImage() {
        // Asks for a single, uncompressed gallery image, and the picked result arrives in
        // onActivityResult.
        ImagePicker.Builder(this).mode(ImagePicker.Mode.GALLERY)
            .compressLevel(ImagePicker.ComperesLevel.NONE)
            .allowMultipleImages(false)
            .allowOnlineImages(true)
            .build()
    }

    private fun updateProfile() {
        // The length check also covers empty input, so names need at least four characters: "Ann"
        // is rejected and "Anna" is accepted.
        if (etName.text.toString().isEmpty() || etName.text.toString().length <= 3) {
            etName.error =
                SpannableStringBuilder("Please enter valid name")
            return
        }
        val progress = ProgressDialog(this)
        progress.setMessage("Updating...")
        progress.show()

        val uid = userid()
        // Preferences and the image upload wait for this write to succeed, so a failed write
        // leaves both unchanged.
        datastore().collection("users").document(uid!!)
            .update("name", "${etName.text}")
            .addOnSuccessListener {
                defaultPrefs(this).edit {
                    putString(Constants.USER_NAME, "${etName.text}")
                }
                if (imagePath != null) {
                    val profileImagesRef =
                        FirebaseStorage.getInstance().getReference("profileImages/${userid()!!}/profile.png")
                    profileImagesRef.putFile(Uri.fromFile(File(imagePath!!)))
                        .addOnFailureListener {
                            progress.dismiss()
                            Toast.makeText(this, "Error updating profile image", Toast.LENGTH_SHORT)
                                .show()
                            startActivity(Intent(this, MainActivity::class.java))
                            finish()
                        }
                        .addOnSuccessListener {
                            progress.dismiss()
                            startActivity(Intent(this, MainActivity::class.java))
                            finish()
                        }
                } else {
                    progress.dismiss()
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }.addOnFailureListener {
                progress.dismiss()
                Toast.makeText(this, "Error updating profile, please try again", Toast.LENGTH_SHORT)
                    .show()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the image picker: take the first selected image
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the first path is read because multiple selection is turned off.
            imagePath = (data!!.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH)
                    as List<String>)[0]

            GlideApp.with(this)
                .load(imagePath)
                .into(ivProfileImage)
        }
    }

}
