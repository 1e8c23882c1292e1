/*
 * Lists the announcements of one group. It reads the Group from the intent and loads the messages
 * of type 1 from rooms/<id>/messages, newest first, into GroupAnnouncementAdapter. The add button
 * opens CreateAnnouncementFragment for the same group. The query runs once in onCreate, and this
 * code does not reload the list afterwards.
 */
package com.zallalor.jalaunapp.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.firestore.Query
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.adapters.GroupAnnouncementAdapter
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.fragment.CreateAnnouncementFragment
import com.zallalor.jalaunapp.hideLoading
import com.zallalor.jalaunapp.makeToast
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.showLoading
import kotlinx.android.synthetic.main.activity_announcements.*

class AnnouncementsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcements)
        // The !! throws if the activity has no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The group extra must be present, since group!!.id below throws otherwise.
        val group  = intent.getParcelableExtra<Group>(Constants.GROUP)

        val adapter = GroupAnnouncementAdapter()

        rvGroupAnnouncements.layoutManager = LinearLayoutManager(this)
        rvGroupAnnouncements.adapter = adapter

        showLoading("Loading...")

        // Only messages with type 1 are read, newest first by timestamp. The complete listener
        // runs on success and failure alike, so loading is hidden either way; a failure is
        // reported instead of listed.
        datastore().collection("rooms").document(group!!.id)
            .collection("messages")
            .whereEqualTo("type",1)
            .orderBy("timestamp",Query.Direction.DESCENDING)
            .get().addOnCompleteListener { task ->
                hideLoading()
                if (!task.isSuccessful) {
                    makeToast("Error loading announcements")
                    return@addOnCompleteListener
                }
                // Maps each document to a Message and replaces the adapter's data with the result.
                adapter.updateData(ArrayList(task.result!!.toObjects(Message::class.java)))
            }

        btnAdd.setOnClickListener {
            // group was already proven non-null by the !! above, so group.id needs no further
            // check here.
            CreateAnnouncementFragment.newInstance(group.id)
                .show(supportFragmentManager,"Announcement")
        }
    }
}
