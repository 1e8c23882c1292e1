/*
 * Turns an incoming link into the matching screen. onCreate picks a branch by the prefix of the
 * link's path. Most branches show a wait dialog, fetch one Firestore document whose id is the
 * link's last path segment, then hide the dialog, open the target activity with the document as a
 * model object, and finish. A failed fetch goes through error(), which shows a toast and finishes.
 * Message-media links skip the fetch and build the model from query parameters, and progressDialog
 * is the only state the branches share.
 */
package com.zallalor.jalaunapp.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.models.FeedMedia
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.models.MessageMedia
import com.zallalor.jalaunapp.models.News
import com.zallalor.jalaunapp.models.Place

class LinkHandlerActivity : Activity() {

    /**
     * Stays null until the first fetch starts, then is created once by showProgressDialog and
     * reused, so hideProgressDialog has to accept null.
     */
    var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_link_handler)

        // Throws if the activity starts without a data URI, and the path is asserted non-null
        // below. A path matching none of the four prefixes starts nothing and leaves this activity
        // open.
        val data: Uri = intent.data!!

        if (data.path!!.startsWith("/groups")) {
            showProgressDialog()
            // For a link with path /groups/abc the prefix matches and lastPathSegment is abc, so
            // document groups/abc is fetched. Firestore's toObject returns null for a missing
            // document, so the extra may then be null.
            datastore().collection("groups").document(data.lastPathSegment!!).get()
                .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                    override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                        hideProgressDialog()
                        startActivity(
                            Intent(
                                this@LinkHandlerActivity,
                                MessageListActivity::class.java
                            )
                                .putExtra(Constants.GROUP, documentSnapshot.toObject(Group::class.java))
                        )
                        // Finishing after starting the target keeps this routing screen from being
                        // returned to with Back.
                        finish()
                    }
                }).addOnFailureListener {
                    hideProgressDialog()
                    error()
                }
        } else if (data.path!!.startsWith("/media")) {
            // "t" is 0 for feed media, 1 for message media whose file type is in "ft"
            val mediaType = data.getQueryParameter("t")
            // Only t values 0 and 1 are handled. A missing t goes to error(), but any other value
            // does nothing and the activity stays open.
            if(mediaType == null) {
                error()
            } else if(mediaType == "0"){
                showProgressDialog()
                datastore().collection("mediaFeed").document(data.lastPathSegment!!).get()
                    .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                        override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                            hideProgressDialog()
                            startActivity(
                                Intent(
                                    this@LinkHandlerActivity,
                                    ViewMediaActivity::class.java
                                )
                                    .putExtra(Constants.FEED_MEDIA, documentSnapshot.toObject(FeedMedia::class.java))
                            )
                            finish()
                        }
                    }).addOnFailureListener {
                        hideProgressDialog()
                        error()
                    }
            } else if(mediaType == "1"){
                // No fetch here. For /media/x?t=1&ft=2 the MessageMedia gets x as its first
                // argument and 2 as its file type, and it is passed straight to ViewMediaActivity.
                val mediaUrl = data.lastPathSegment!!
                val fileType = data.getQueryParameter("ft")
                // A missing ft returns with no toast and no finish. A non-numeric ft makes toInt
                // throw NumberFormatException.
                if(fileType == null) return
                val fileTypeInt = fileType.toInt()
                val media = MessageMedia(mediaUrl, "", null, "", fileTypeInt)
                startActivity(Intent(this, ViewMediaActivity::class.java).putExtra(Constants.MESSAGE_MEDIA, media))
                finish()
            }
        }else if (data.path!!.startsWith("/places")) {
            showProgressDialog()
            datastore().collection("places").document(data.lastPathSegment!!).get()
                .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                    override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                        hideProgressDialog()
                        startActivity(
                            Intent(
                                this@LinkHandlerActivity,
                                PlaceDetailActivity::class.java
                            )
                                .putExtra(Constants.PLACE, documentSnapshot.toObject(Place::class.java))
                        )
                        finish()
                    }
                }).addOnFailureListener {
                    hideProgressDialog()
                    error()
                }
        }else if (data.path!!.startsWith("/news")) {
            showProgressDialog()
            datastore().collection("news").document(data.lastPathSegment!!).get()
                .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                    override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                        hideProgressDialog()
                        startActivity(
                            Intent(
                                this@LinkHandlerActivity,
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
    }


    /**
     * Builds the dialog on the first call and only reshows it on later calls, so repeated calls
     * never stack dialogs.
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
     * No-op when no dialog was ever created.
     */
    fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    /**
     * Reached on a missing t or a failed fetch. The toast is shown, then the activity finishes.
     */
    fun error() {
        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
        finish()
    }
}
