package com.zallalor.jalaunapp.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.makeToast
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.user
import kotlinx.android.synthetic.main.activity_create_group.*
import java.util.Date

/**
 * Creates a group with the current user as its only admin and member, then opens its chat.
 */
class CreateGroupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        supportActionBar?.title = "Create group"

        btnCreate.setOnClickListener {
            if (etTitle.text.toString().isEmpty()) {
                etTitle.error = "Title must not be empty"
                return@setOnClickListener
            }
            val user = user(this)
            val group = Group()
            group.id = datastore().collection("groups").document().id
            group.title = etTitle.text.toString()
            group.description = etDesc.text.toString()
            // Members and admins are keyed by user id, as the other group screens read them.
            group.members = hashMapOf(user.uid to user)
            group.admins = hashMapOf(user.uid to user)
            // The groups list is ordered by latestMessage.timestamp, so the group needs one to be
            // listed before its first message.
            group.latestMessage = Message(timestamp = Date(), groupId = group.id)

            val progressDialog = ProgressDialog(this)
            progressDialog.setMessage("Creating group...")
            progressDialog.show()

            // The user's own copy under userGroups is written first, as when joining a group.
            datastore().collection("userGroups").document(user.uid).collection("groups")
                .document(group.id).set(group).addOnSuccessListener {
                    datastore().collection("groups").document(group.id).set(group).addOnSuccessListener {
                        progressDialog.dismiss()
                        startActivity(Intent(this, MessageListActivity::class.java).putExtra(Constants.GROUP, group))
                        finish()
                    }.addOnFailureListener {
                        progressDialog.dismiss()
                        makeToast("Error creating group")
                    }
                }.addOnFailureListener {
                    progressDialog.dismiss()
                    makeToast("Error creating group")
                }
        }
    }
}
