/*
 * Shows a group passed in by the launching intent: its title, description, member count, member
 * and admin lists, stored image and a shareable invite link. When the current user's id is among
 * the group's admin keys, the user can also rename the group, edit its description and replace its
 * image. Text edits are written straight to the group's document in the "groups" collection of
 * datastore(). A new image is chosen through ImagePicker, comes back in onActivityResult, and is
 * uploaded by startUpload to Firebase Storage at the same path the screen loads it from.
 */
package com.zallalor.jalaunapp.activities

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.adapters.GroupMemberAdapter
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.fragment.ShareFragment
import com.zallalor.jalaunapp.loadImage
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.models.Share
import com.zallalor.jalaunapp.userid
import com.zallalor.jalaunapp.utils.Utils

import java.io.File

import kotlinx.android.synthetic.main.activity_group_detail.*

import net.alhazmy13.mediapicker.Image.ImagePicker

class GroupDetailActivity : AppCompatActivity() {

    /**
     * Set from the intent in onCreate before anything reads it; every edit handler and the upload
     * path use its id.
     */
    lateinit var groupInfo : Group

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_detail)

        // The launching code must put a Group under Constants.GROUP; this lateinit property is
        // filled here, ahead of all other uses.
        groupInfo = intent.getParcelableExtra(Constants.GROUP)

        tvGroupTitle.text = groupInfo.title
        tvGroupSubtitle.text = groupInfo.description
        // The count is the size of the members map, so three entries give "3 members".
        tvGroupMembers.text = groupInfo.members.size.toString() + " members"

        val memberAdapter = GroupMemberAdapter()
        rvGroupMembers.layoutManager = LinearLayoutManager(this)
        rvGroupMembers.adapter = memberAdapter

        // The map values are copied into a new list, so the adapter gets only the member entries
        // and not their keys.
        memberAdapter.updateData(ArrayList(groupInfo.members.values))

        val adminAdapter = GroupMemberAdapter()
        rvGroupAdmins.layoutManager = LinearLayoutManager(this)
        rvGroupAdmins.adapter = adminAdapter

        // Admins are shown by a second instance of the same adapter, fed the values of the admins
        // map.
        adminAdapter.updateData(ArrayList(groupInfo.admins.values))

        // This path must match the one in startUpload, because the upload writes over this object
        // and then reloads it from here.
        val groupImagePath = "groupImages/${groupInfo.id}/image.png"
        loadImage(groupImagePath, ivGroupImage)

        // Only admins of the group may edit its image, title and description
        var isAdmin = false
        // Each key of the admins map is compared with userid(); one match is enough, and the loop
        // keeps going after it.
        groupInfo.admins.keys.forEach {
            if (userid() == it) {
                isAdmin = true
            }
        }

        if (isAdmin) {
            btnAddImage.visibility = View.VISIBLE
            btnAddImage.setOnClickListener {
                pickImage()
            }
            // The edit icon at the end of the title shows that it can be tapped; the padding is in
            // pixels.
            tvGroupTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mode_edit, 0)
            tvGroupTitle.compoundDrawablePadding = 20
            tvGroupTitle.setOnClickListener {
                MaterialDialog.Builder(this)
                        .title("Change group title")
                        .input("Enter group title", groupInfo.title, object : MaterialDialog.InputCallback {
                            override fun onInput(dialog: MaterialDialog, input: CharSequence?) {
                                val progressDialog = ProgressDialog(this@GroupDetailActivity)
                                progressDialog.setMessage("Updating group title...")
                                progressDialog.show()
                                // Only the "title" field of the group's document is written. The
                                // progress dialog is dismissed whether or not the write succeeds,
                                // and the shown text changes only after success.
                                datastore().collection("groups").document(groupInfo.id)
                                        .update("title", input.toString())
                                        .addOnCompleteListener {
                                            progressDialog.dismiss()
                                            if (!it.isSuccessful) {
                                                Toast.makeText(this@GroupDetailActivity, "Error updating group title", Toast.LENGTH_SHORT).show()
                                                return@addOnCompleteListener
                                            }
                                            Toast.makeText(this@GroupDetailActivity, "Group title updated", Toast.LENGTH_SHORT).show()
                                            tvGroupTitle.text = input.toString()
                                        }
                            }

                        })
                        .show()
            }

            tvGroupSubtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mode_edit, 0)
            tvGroupSubtitle.compoundDrawablePadding = 20
            // Follows the same flow as the title, but writes the "description" field.
            tvGroupSubtitle.setOnClickListener {
                MaterialDialog.Builder(this)
                        .title("Change group description")
                        .input("Enter group description", groupInfo.description, object : MaterialDialog.InputCallback {
                            override fun onInput(dialog: MaterialDialog, input: CharSequence?) {
                                val progressDialog = ProgressDialog(this@GroupDetailActivity)
                                progressDialog.setMessage("Updating group description...")
                                progressDialog.show()
                                datastore().collection("groups").document(groupInfo.id)
                                        .update("description", input.toString())
                                        .addOnCompleteListener {
                                            progressDialog.dismiss()
                                            if (!it.isSuccessful) {
                                                Toast.makeText(this@GroupDetailActivity, "Error updating group description", Toast.LENGTH_SHORT).show()
                                                return@addOnCompleteListener
                                            }
                                            Toast.makeText(this@GroupDetailActivity, "Group description updated", Toast.LENGTH_SHORT).show()
                                            tvGroupSubtitle.text = input.toString()
                                        }
                            }

                        })
                        .show()
            }

        }

        // The invite link ends in the group id, so every viewer of a given group gets the same
        // link.
        val link = "app-links.example/groups/" + groupInfo.id
        tvLink.text = "Invite members to this group by sharing this unique link\n" + link

        btnShare.setOnClickListener {
            val share = Share()
            share.title = "You are invited to join the ${groupInfo.title} group on Jalaun App. Click on the following link to view details and join this group."
            share.link = link

            // The share text names the group by its title at the moment of the tap.
            ShareFragment.newInstance(share).show(supportFragmentManager, "Share")
        }

    }

    private fun pickImage() {
        // Builds and launches the picker. Its result comes back through onActivityResult with
        // ImagePicker.IMAGE_PICKER_REQUEST_CODE, and that handler then starts the upload.
        ImagePicker.Builder(this) // context
                .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                .directory(Utils.uploadsFolder) // Directory name for captured image
                .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                .allowMultipleImages(false) // Allow multiple images to be picked or not
                .allowOnlineImages(true) // Include online images?
                .build()
    }

    private fun startUpload(path : String) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Updating group photo...")
        progressDialog.show()

        val groupImagePath = "groupImages/${groupInfo.id}/image.png"

        val storageRef = FirebaseStorage.getInstance().getReference(groupImagePath)

        // The local file is uploaded to this group's fixed path, replacing any earlier image
        // stored there; on success the view reloads it.
        storageRef.putFile(Uri.fromFile(File(path)))
                .addOnFailureListener {
                    progressDialog.dismiss()
                    Toast.makeText(this, "Error updating group image", Toast.LENGTH_SHORT).show()
                }.addOnSuccessListener {
                    progressDialog.dismiss()
                    Toast.makeText(this, "Group image updated", Toast.LENGTH_SHORT).show()

                    loadImage(groupImagePath, ivGroupImage)
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes and cancelled picks are ignored.
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                val uriList = data!!.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH)
                // The extra holds a list of file paths; with multiple selection turned off in
                // pickImage, only the first one is used.
                startUpload((uriList as List<String>)[0])
            }
        }
    }
}
