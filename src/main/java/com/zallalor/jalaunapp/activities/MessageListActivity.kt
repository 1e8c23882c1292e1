/*
 * Shows one group's chat to its members and a join preview to everyone else. onCreate reads the
 * Group from the intent, checks membership against the members map, and calls setData either at
 * once or after a join succeeds. setData wires a reversed message list fed by a live listener on
 * the newest 50 messages and a scroll pager that reads older pages from the lastVisible cursor. It
 * also sets up sending, attaching and a listener for recent announcements. onDestroy removes both
 * listeners, and onActivityResult passes results on to every fragment.
 */
package com.zallalor.jalaunapp.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.adapters.MessageListAdapter
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.fragment.AttachFragment
import com.zallalor.jalaunapp.hideLoading
import com.zallalor.jalaunapp.loadImage
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.showLoading
import com.zallalor.jalaunapp.user
import com.zallalor.jalaunapp.userid
import com.zallalor.jalaunapp.utils.EndlessRecyclerOnScrollListener

import kotlinx.android.synthetic.main.activity_message_list.*

import java.util.Calendar
import java.util.Date

class MessageListActivity : AppCompatActivity() {

    lateinit var adapter: MessageListAdapter
    lateinit var group : Group
    /**
     * Set only in setData, so a visitor who never joins leaves it uninitialised; onDestroy checks
     * isInitialized before removing it.
     */
    lateinit var listener : ListenerRegistration
    var announcementListener : ListenerRegistration? = null
    /**
     * Firestore cursor for startAfter, pointing at the oldest message document loaded so far.
     */
    var lastVisible : DocumentSnapshot? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_list)
        setSupportActionBar(toolbar)

        group = intent.getParcelableExtra(Constants.GROUP)

        var isMemberOfGroup  = false
        // Membership means the current uid is a key of group.members, the same key the join button
        // writes.
        for(s in group.members.keys){
            if(userid() == s){
                isMemberOfGroup = true
                break
            }
        }
        if(isMemberOfGroup){
            preview.visibility = View.GONE
            setData()
        }else{
            // Non-members see a preview of the group and can join it
            preview.visibility = View.VISIBLE

            tvGroupTitlePreview.text = group.title
            tvGroupSubtitlePreview.text = group.description

            val imagePath = "groupImages/${group.id}/image.png"
            loadImage(imagePath , ivGroupImagePreview)

            btnJoinGroup.setOnClickListener {
                val user = user(this)
                // The user is added to the local group before either write, so both stored copies
                // include the new member; each failure path takes the user back out.
                group.members.put(user.uid, user)

                val progressDialog = ProgressDialog(this)
                progressDialog.setMessage("Joining group...")
                progressDialog.show()

                // The group is written to the user's own userGroups list first, and the shared
                // groups document is written only after that succeeds.
                datastore().collection("userGroups").document(userid()!!).collection("groups").
                    document(group.id).set(group).addOnSuccessListener {

                            datastore().collection("groups").document(group.id).set(group).addOnSuccessListener {
                                progressDialog.dismiss()
                                Toast.makeText(this , "Joined group", Toast.LENGTH_SHORT).show()
                                // setData hides the preview and starts loading messages now that
                                // the user is a member.
                                setData()

                            }.addOnFailureListener{
                                group.members.remove(user.uid)
                                progressDialog.dismiss()
                                Toast.makeText(this , "Error joining group. Please try again", Toast.LENGTH_SHORT).show()

                            }

                    }. addOnFailureListener {
                        group.members.remove(user.uid)
                        progressDialog.dismiss()
                        Toast.makeText(this , "Error joining group", Toast.LENGTH_SHORT).show()

                    }


            }
        }

    }

    fun setData(){
        preview.visibility = View.GONE

        tvGroupTitle.text = group.title
        tvGroupSubtitle.text = group.description
        adapter = MessageListAdapter(this)
        rvMessageList.adapter = adapter
        // With reverseLayout, position 0 (the newest message, since queries sort descending) sits
        // at the bottom, and older messages lie upward.
        rvMessageList.layoutManager = LinearLayoutManager(this)
        (rvMessageList.layoutManager!!  as LinearLayoutManager).reverseLayout = true


        rvMessageList.addOnScrollListener(object : EndlessRecyclerOnScrollListener(rvMessageList.layoutManager!!) {
            override fun onLoadMore(current_page: Int) {
                datastore().collection("rooms").document(group.id).collection("messages")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .startAfter(lastVisible as DocumentSnapshot)
                    .limit(50)
                    .get().addOnCompleteListener { task ->
                            // An older page is read once, so a later change in it is not added
                            // again. Loading is hidden even when the page fails or is empty.
                            hideLoading()
                            if(!task.isSuccessful){
                                return@addOnCompleteListener
                            }
                            val querySnapshot = task.result
                            if(querySnapshot != null && !querySnapshot.isEmpty){
                                // The cursor moves to this page's oldest document. For example,
                                // after a first page of messages 1–50, the cursor is at 50; one
                                // load brings 51–100 and moves it to 100.
                                lastVisible = querySnapshot.documents[querySnapshot.documents.size -1]
                                val messages = querySnapshot.toObjects(Message::class.java)
                                adapter.addData(ArrayList(messages))
                            }

                    }

            }
        })

        // hideLoading runs at the start of every snapshot event, including errors and empty
        // results.
        showLoading("Fetching messages")
        listener = datastore().collection("rooms").document(group.id).collection("messages")
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(50)
            .addSnapshotListener(object : EventListener<QuerySnapshot>{
                override fun onEvent(querySnapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
                    hideLoading()

                    if(e != null){
                        return
                    }
                    if(querySnapshot != null && !querySnapshot.isEmpty){

                        val messages = querySnapshot.toObjects(Message::class.java)
                        // Older pages already loaded stay after this page, and the paging cursor
                        // stays at the oldest of them; else this page sets it. onLoadMore reads
                        // lastVisible, so it stays null until this first page has delivered a
                        // non-empty result.
                        val older = adapter.mMessageList.orEmpty().filter { compareValues(it.timestamp, messages.last().timestamp) < 0 }
                        if (older.isEmpty()) lastVisible = querySnapshot.documents[querySnapshot.documents.size -1]
                        // The new page comes first and the older messages follow, which keeps the
                        // list in newest-first order.
                        adapter.updateData(ArrayList(messages + older))

                        // Every snapshot, including one caused by the user's own send, jumps the
                        // list back to the newest message.
                        rvMessageList.layoutManager!!.scrollToPosition(0)
                        (rvMessageList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0,100)


                    }

                }

            })

        btnSend.setOnClickListener {
            val message = Message()

            val user = user(this)
            message.message = etChatbox.text.toString()
            message.groupId = group.id
            // The not-null assertion throws if the stored user has no name.
            message.sentby = Message.Sender(user.name!!,user.uid)
            message.timestamp = Date()
            // The input is cleared right away, before the add completes; a failed write puts the
            // text back.
            etChatbox.text = SpannableStringBuilder("")

            // Firestore picks the document id. The success handler is empty because the live
            // listener on the newest 50 shows the new message.
            datastore().collection("rooms").document(group.id).collection("messages").add(message).addOnSuccessListener {
            }.addOnFailureListener {
                etChatbox.text = SpannableStringBuilder(message.message)
                Toast.makeText(this, "Error sending message", Toast.LENGTH_SHORT).show()
            }

        }
        btnAttach.setOnClickListener {
            val attachFragment = AttachFragment.newInstance(group)
            attachFragment.show(supportFragmentManager , "AttachFragment")
        }


        // Show the latest announcement from the last five days
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // dateLimit is fixed when setData runs; for example, opening the screen now only matches
        // announcements from the five days before now, however long the screen stays open.
        calendar.add(Calendar.DAY_OF_YEAR,-5)
        val dateLimit = calendar.time
        // Announcements are messages with type 1; limit(1) with descending order keeps only the
        // newest one after the date cut.
        announcementListener = datastore().collection("rooms").document(group.id).collection("messages")
            .whereEqualTo("type" , 1)
            .orderBy("timestamp",Query.Direction.DESCENDING)
            .whereGreaterThan("timestamp",dateLimit)
            .limit(1)
            .addSnapshotListener(object : EventListener<QuerySnapshot>{
                override fun onEvent(querySnapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
                    // An empty result or an error leaves the announcement view as it was, so a
                    // shown announcement is not hidden again.
                    if(querySnapshot != null && !querySnapshot.isEmpty){
                        announcementView.visibility = View.VISIBLE
                        val message = querySnapshot.toObjects(Message::class.java)[0].message
                        tvAnnouncement.text = message
                    }
                }

            })

        // The header uses the thumbnail image, while the preview uses the full image.
        val imagePath = "groupImages/${group.id}/thumb_image.png"
        loadImage(imagePath ,ivGroupImage)

    }


    /**
     * Only calls super; listeners are kept until onDestroy.
     */
    override fun onStop() {
        super.onStop()
    }

    // The live listeners end with the screen, so they update no views that are gone.
    override fun onDestroy() {
        super.onDestroy()
        if (::listener.isInitialized) listener.remove()
        announcementListener?.remove()
    }



    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate( R.menu.menu_message_list,menu)
        // The menu inflated here supplies the item ids handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Both items pass the same Group to the next screen. Other ids fall through to super.
        when(item!!.itemId){
            R.id.item_announcements ->{
                val intent = Intent(this, AnnouncementsActivity::class.java)
                intent.putExtra(Constants.GROUP, group)
                startActivity(intent)

            }
            R.id.item_info -> {
                val intent = Intent(this, GroupDetailActivity::class.java)
                intent.putExtra(Constants.GROUP, group)
                startActivity(intent)

            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Each fragment in the manager receives every result, whatever its request code, so each
     * fragment must check the code itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments = supportFragmentManager.fragments
        for(fragment in fragments){
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }


}
