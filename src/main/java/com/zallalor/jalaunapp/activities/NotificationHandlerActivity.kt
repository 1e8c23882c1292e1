/*
 * Routes a tapped notification to the right screen. onCreate switches on the type extra. Each
 * handled type reads an id extra, shows a wait dialog and fetches that Firestore document. On
 * success it opens the matching activity with the document as a model object and finishes. A
 * failed fetch goes through error(), which shows a toast and finishes. progressDialog is the only
 * state the three branches share, and it is created lazily and reused.
 */
package com.zallalor.jalaunapp.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.models.News
import com.zallalor.jalaunapp.models.Place

class NotificationHandlerActivity : Activity() {

    var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_handler)

        // A missing type extra or an unlisted type starts nothing, shows no dialog and leaves this
        // activity open.
        intent.getStringExtra("type")?.let {
            when (it) {
                "group_message" -> {
                    // The id is asserted non-null when the document reference is built, so a
                    // group_message without a GROUP_ID extra throws.
                    val id = intent.getStringExtra(Constants.GROUP_ID)
                    showProgressDialog()
                    datastore().collection("groups").document(id!!).get()
                        .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                            // This listener takes a nullable snapshot and starts
                            // MessageListActivity only when it is non-null. finish still runs
                            // either way, so a null snapshot closes this screen without opening
                            // anything.
                            override fun onSuccess(documentSnapshot: DocumentSnapshot?) {
                                hideProgressDialog()
                                documentSnapshot?.let {
                                    startActivity(
                                        Intent(
                                            this@NotificationHandlerActivity,
                                            MessageListActivity::class.java
                                        )
                                            .putExtra(
                                                Constants.GROUP,
                                                documentSnapshot.toObject(Group::class.java)
                                            )
                                    )
                                }
                                finish()
                            }
                        }).addOnFailureListener {
                            hideProgressDialog()
                            error()
                        }
                }
                "news_message" -> {
                    val id = intent.getStringExtra(Constants.NEWS_ID)
                    showProgressDialog()
                    // Same flow as the group branch, but the id comes from the NEWS_ID extra and
                    // is asserted non-null in the same way.
                    datastore().collection("news").document(id!!).get()
                        .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                            // Unlike in the group and place branches, the snapshot parameter is
                            // non-null here, so NewsDetailActivity is started on every successful
                            // fetch.
                            override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                                hideProgressDialog()
                                startActivity(
                                    Intent(
                                        this@NotificationHandlerActivity,
                                        NewsDetailActivity::class.java
                                    )
                                        .putExtra(Constants.NEWS, documentSnapshot.toObject(News::class.java))
                                )
                                finish()
                            }
                        }).addOnFailureListener {
                            hideProgressDialog()
                            error()
                        }
                }
                "place_message" -> {
                    val id = intent.getStringExtra(Constants.PLACE_ID)
                    // The user id is not used for the fetch and is only forwarded to
                    // PlaceMessageActivity next to the place. It is null when the extra is absent.
                    val uid = intent.getStringExtra(Constants.USER_ID)
                    showProgressDialog()
                    datastore().collection("places").document(id!!).get()
                        .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                            override fun onSuccess(documentSnapshot: DocumentSnapshot?) {
                                hideProgressDialog()
                                // The same null check as in the group branch applies: a null
                                // snapshot skips starting PlaceMessageActivity, but the finish
                                // below still runs.
                                documentSnapshot?.let {
                                    startActivity(
                                        Intent(
                                            this@NotificationHandlerActivity,
                                            PlaceMessageActivity::class.java
                                        )
                                            .putExtra(
                                                Constants.PLACE,
                                                documentSnapshot.toObject(Place::class.java)
                                            )
                                            .putExtra(Constants.USER_ID, uid)
                                    )
                                }
                                finish()
                            }
                        }).addOnFailureListener {
                            hideProgressDialog()
                            error()
                        }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Creates the dialog on the first call and reuses it afterwards, so repeated calls never open
     * a second dialog.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog?.setMessage("Please wait...")
            progressDialog?.show()
        } else {
            progressDialog?.show()
        }
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    /**
     * Called from each failure listener after the dialog is hidden. The toast is shown, then this
     * activity finishes.
     */
    fun error() {
        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
        finish()
    }
}
