package com.zallalor.jalaunapp.activities

import android.os.Bundle
import android.text.SpannableStringBuilder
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
import com.zallalor.jalaunapp.hideLoading
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.models.Place
import com.zallalor.jalaunapp.showLoading
import com.zallalor.jalaunapp.user
import com.zallalor.jalaunapp.utils.EndlessRecyclerOnScrollListener
import kotlinx.android.synthetic.main.activity_place_message.*
import java.util.Date

/**
 * Shows the chat of one room under a place, reached with the "place" and "user_id" extras, and
 * sends new messages into it.
 */
class PlaceMessageActivity : AppCompatActivity() {

    lateinit var adapter: MessageListAdapter
    lateinit var userId: String

    lateinit var place: Place
    /**
     * Paging cursor, set to the oldest message shown so far. It stays null until the first page
     * arrives.
     */
    var lastVisible: DocumentSnapshot? = null
    var listener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_message)
        setSupportActionBar(toolbar)

        place = intent.getParcelableExtra<Place>(Constants.PLACE)
        userId = intent.getStringExtra(Constants.USER_ID)

        setData()
    }

    private fun setData() {
        tvPlaceTitle.text = place.title
        tvPlaceSubtitle.text = place.description

        adapter = MessageListAdapter(this)
        rvMessageList.adapter = adapter
        rvMessageList.layoutManager = LinearLayoutManager(this)
        // Newest messages are shown at the bottom
        (rvMessageList.layoutManager as LinearLayoutManager).reverseLayout = true


        rvMessageList.addOnScrollListener(object : EndlessRecyclerOnScrollListener(rvMessageList.layoutManager!!) {
            // Loads the next page of older messages after the last one shown
            override fun onLoadMore(current_page: Int) {
                datastore().collection("placeRooms")
                        .document(place.id)
                        .collection("rooms")
                        .document(userId)
                        .collection("messages")
                        .orderBy("timestamp", Query.Direction.DESCENDING)
                        .startAfter(lastVisible as DocumentSnapshot)
                        .limit(50)
                        .get().addOnCompleteListener { task ->
                                // An older page is read once, so a later change in it is not
                                // added again. The spinner is hidden before the error check, so
                                // it also clears on failure or in an empty room.
                                hideLoading()
                                if (!task.isSuccessful) return@addOnCompleteListener
                                val snapshot = task.result
                                if (snapshot != null && !snapshot.isEmpty) {
                                    // Results are ordered newest first, so the last document is
                                    // the oldest one shown, and the next page starts after it.
                                    lastVisible = snapshot.documents.get(snapshot.size() - 1)
                                    // Older pages are appended after the current list. With
                                    // reverseLayout they appear above what is already shown.
                                    adapter.addData(ArrayList(snapshot.toObjects(Message::class.java)))
                                }
                        }
            }

        })

        showLoading("Fetching messages")

        // This is the same placeRooms/{place.id}/rooms/{userId}/messages path that paging and
        // sending use.
        listener = datastore().collection("placeRooms")
                .document(place.id)
                .collection("rooms")
                .document(userId)
                .collection("messages")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(50)
                .addSnapshotListener(object : EventListener<QuerySnapshot> {


                    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
                        hideLoading()
                        if (e != null) return
                        if (snapshot != null && !snapshot.isEmpty) {
                            // This listener fires again whenever the newest 50 change. Older
                            // pages already loaded stay after them, and the cursor stays at the
                            // oldest of those; else it is set to the oldest of the 50.
                            val messages = snapshot.toObjects(Message::class.java)
                            val older = adapter.mMessageList.orEmpty().filter { compareValues(it.timestamp, messages.last().timestamp) < 0 }
                            if (older.isEmpty()) lastVisible = snapshot.documents.get(snapshot.size() - 1)
                            // The newest page is replaced rather than appended. A message sent
                            // from this screen shows up through this listener, not by inserting it
                            // by hand.
                            adapter.updateData(ArrayList(messages + older))
                        }
                    }

                })

        btnSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val message = Message()
                val user = user(this@PlaceMessageActivity)
                message.message = etChatbox.text.toString()
                message.sentby = Message.Sender(user.name!!, user.uid)
                // The device clock sets this timestamp, and every query orders by it.
                message.timestamp = Date()
                // The input is cleared before the write finishes, since its text is already copied
                // into message; a failed write puts the text back.
                etChatbox.setText(SpannableStringBuilder(""))
                datastore().collection("placeRooms")
                        .document(place.id)
                        .collection("rooms")
                        .document(userId)
                        .collection("messages").add(message).addOnSuccessListener({


                        }).addOnFailureListener {
                            etChatbox.setText(SpannableStringBuilder(message.message))
                            Toast.makeText(this@PlaceMessageActivity, "Error sending message", Toast.LENGTH_SHORT).show()
                        }

            }

        })
    }


    override fun onStop() {
        super.onStop()
    }

    // The live listener ends with the screen, so it updates no views that are gone.
    override fun onDestroy() {
        super.onDestroy()
        listener?.remove()
    }


}
