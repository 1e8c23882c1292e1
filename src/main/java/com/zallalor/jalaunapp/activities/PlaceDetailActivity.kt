/*
 * Shows one place passed in the launching intent by filling its text fields, category icon and
 * image pager, then branches on whether the signed-in user is the place's admin. Admins get edit
 * and poster buttons and a list of every customer room under the place, while other users get a
 * send-message button and their own recent messages. When the edit screen returns OK for request
 * 111, setData runs again with the edited place, which rebinds the listeners and fetches again.
 * The fetch for non-admins sets roomExists, which decides whether sending a message first writes a
 * room document to the datastore before opening the chat screen.
 */
package com.zallalor.jalaunapp.activities

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.firestore.Query
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.addOnItemClick
import com.zallalor.jalaunapp.adapters.PlaceImagesAdapter
import com.zallalor.jalaunapp.adapters.PlaceMessagesAdapter
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.fragment.ShareFragment
import com.zallalor.jalaunapp.hideLoading
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.models.Place
import com.zallalor.jalaunapp.models.PlaceRoom
import com.zallalor.jalaunapp.models.Share
import com.zallalor.jalaunapp.showLoading
import com.zallalor.jalaunapp.user
import com.zallalor.jalaunapp.userid
import com.zallalor.jalaunapp.utils.RecyclerItemClickListener
import com.zallalor.jalaunapp.utils.Utils
import kotlinx.android.synthetic.main.activity_place_detail.*

class PlaceDetailActivity : AppCompatActivity() {

    // Each successful fetch replaces this with a new adapter. The row click handlers read it at
    // tap time, so they index into the list shown most recently.
    var adapter: PlaceMessagesAdapter? = null
    // Becomes true only after the user's own room is found to hold messages. Until that fetch
    // succeeds, a tap on send-message takes the branch that writes the room document first.
    var roomExists = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_detail)

        // setData does all the binding so that onActivityResult can call it again with an edited
        // place.
        val place = intent.getParcelableExtra<Place>(Constants.PLACE)
        setData(place)
    }

    private fun setData(place: Place) {
        tvTitle.text = place.title
        tvDesc.text = place.description
        tvWebsite.text = place.website
        tvAddress.text = place.address

        // Empty timings, contact and category each show "Not specified" instead of a blank field.
        if (place.timings.isEmpty()) {
            tvTimings.text = "Not specified"
        } else {
            tvTimings.text = place.timings
        }

        if (place.contactinfo.isEmpty()) {
            tvContact.text = "Not specified"
        } else {
            tvContact.text = place.contactinfo
        }

        if (place.category.isEmpty()) {
            tvCategory.text = "Not specified"
        } else {
            tvCategory.text = place.category
            try {
                // Looks up the icon resource by category name. A category missing from
                // Utils.placeCategories makes the !! throw, and the empty catch then leaves the
                // category text without an icon.
                tvCategory.setCompoundDrawablesWithIntrinsicBounds(Utils.placeCategories[place.category]!!, 0, 0, 0)
                tvCategory.compoundDrawables.forEach {
                    // SRC_IN keeps each icon's shape but paints it entirely in the accent colour.
                    it?.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(tvCategory.context, R.color.colorAccent), PorterDuff.Mode.SRC_IN))
                }
            } catch (e: Exception) {
            }
            // The padding is applied even when the icon lookup failed.
            tvCategory.compoundDrawablePadding = 25
        }

        // The pager and its tab indicator are set up only when the place has at least one image.
        if (place.images.isNotEmpty()) {
            val viewPagerAdapter = PlaceImagesAdapter(supportFragmentManager, place.id, place.images)
            viewpager.adapter = viewPagerAdapter
            tabLayout.setupWithViewPager(viewpager, true)
        }

        // Choosing the admin branch decides both which buttons appear and which of the two fetches
        // fills the message list.
        if (place.admin == userid()) {
            btnSendMessage.visibility = View.GONE
            btnUpdate.visibility = View.VISIBLE
            btnPoster.visibility = View.VISIBLE

            fetchMessages(place)
        } else {
            btnSendMessage.visibility = View.VISIBLE
            btnUpdate.visibility = View.GONE

            fetchLatestUserMessage(place)
        }

        btnSendMessage.setOnClickListener {
            val user = user(this)
            // The room document stores the user's uid, name and number. The !! throws if the
            // stored user has no name.
            val messageRoom = PlaceRoom(user.uid, user.name!!, user.number)
            // An existing room opens the chat straight away. Otherwise the room document is
            // written at placeRooms/{placeId}/rooms/{userId} first, and the chat opens only once
            // that write succeeds.
            if (roomExists) {
                startActivity(Intent(this, PlaceMessageActivity::class.java)
                        .putExtra(Constants.PLACE, place)
                        .putExtra(Constants.USER_ID, user.uid))
            } else {
                // The dialog stays up while the write runs and is dismissed on both success and
                // failure.
                val dialog = ProgressDialog(this)
                dialog.setMessage("Please wait...")
                dialog.show()
                datastore().collection("placeRooms").document(place.id).collection("rooms").document(userid()!!)
                        .set(messageRoom)
                        .addOnSuccessListener {
                            dialog.dismiss()
                            startActivity(Intent(this, PlaceMessageActivity::class.java)
                                    .putExtra(Constants.PLACE, place)
                                    .putExtra(Constants.USER_ID, user.uid))
                        }
                        .addOnFailureListener {
                            dialog.dismiss()
                            Toast.makeText(this, "Error, please try again", Toast.LENGTH_SHORT).show()
                        }
            }
        }

        btnUpdate.setOnClickListener {
            // 111 is the request code that onActivityResult matches to pick up the edited place.
            startActivityForResult(Intent(this, EditPlaceActivity::class.java).putExtra(Constants.PLACE, place), 111)
        }

        btnShare.setOnClickListener {
            val shareObject = Share()

            shareObject.title = "Find ${place.title} on the Jalaun App.\n" +
                    "See all the details and send messages to this place on the Jalaun App"
            // The shared link is built only from the place id.
            shareObject.link = "placeapp.example/${place.id}"

            val shareFragment = ShareFragment.newInstance(shareObject)
            shareFragment.show(supportFragmentManager, "Share")
        }

        btnPoster.setOnClickListener {
            startActivity(Intent(this, PlacePosterActivity::class.java).putExtra(Constants.PLACE, place))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit, or a result with no data, leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 111 && data!=null) {
                val place = data.getParcelableExtra<Place>(Constants.PLACE)
                setData(place)
            }
        }
    }


    private fun fetchLatestUserMessage(place: Place) {
        showLoading("Loading messages...")
        // Reads the messages under the current user's own room. Firestore applies the limit after
        // the ordering, so this returns the three newest messages by timestamp.
        datastore().collection("placeRooms").document(place.id)
                .collection("rooms").document(userid()!!)
                .collection("messages")
                .limit(3)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener {
                    hideLoading()
                    if (it != null && !it.isEmpty) {
                        // Messages under this room show that its document path has already been
                        // used, so the send button skips writing the room.
                        roomExists = true

                        tvIncomingTitle.text = "Sent messages"
                        tvIncomingStatus.text = "Recent messages that you have sent to this place"
                        tvIncomingStatus.visibility = View.VISIBLE
                        tvIncomingTitle.visibility = View.VISIBLE

                        // The list arrives newest first, in the query's descending timestamp
                        // order.
                        val messages = it.toObjects(Message::class.java)

                        rvPlaceMessages.layoutManager = LinearLayoutManager(this)
                        adapter = PlaceMessagesAdapter()
                        rvPlaceMessages.adapter = adapter
                        if (rvPlaceMessages.itemDecorationCount == 0)
                            rvPlaceMessages.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

                        // Each message becomes a room entry whose subtitle tells when it was sent or
                        // received; every one is in this user's own room
                        val rooms = arrayListOf<PlaceRoom>()
                        for (msg in messages) {
                            val latestMessage = Message()
                            // A message whose sender id matches the current user is labelled
                            // "Sent", and any other message is labelled "Received". The !! throws
                            // if a message has no timestamp.
                            if (msg.sentby.id == userid()) {
                                latestMessage.message = "Sent ${Utils.dateToPastTenseString(msg.timestamp!!)}"
                            } else {
                                latestMessage.message = "Received ${Utils.dateToPastTenseString(msg.timestamp!!)}"
                            }
                            rooms.add(PlaceRoom(userid()!!, msg.message, null, latestMessage))
                        }
                        // Passes a fresh copy of the list, so later changes to rooms do not reach
                        // the adapter.
                        adapter!!.updateData(ArrayList(rooms))
                    } else {
                        tvIncomingTitle.text = "Sent messages"
                        tvIncomingStatus.text = "You haven't sent any message to this place yet. " +
                                "Click on Send Message to send a message to this place if you have any questions.."
                        tvIncomingStatus.visibility = View.VISIBLE
                        tvIncomingTitle.visibility = View.VISIBLE
                    }
                }
                .addOnFailureListener {
                    hideLoading()
                    Toast.makeText(this, "Error loading messages", Toast.LENGTH_SHORT).show()
                }
        // This is registered outside the success callback, so it is added even when the fetch
        // fails or finds nothing.
        rvPlaceMessages.addOnItemClick(object : RecyclerItemClickListener.OnClickListener {
            override fun onItemClick(position: Int, view: View) {
                val intent = Intent(this@PlaceDetailActivity, PlaceMessageActivity::class.java)
                intent.putExtra(Constants.PLACE, place)
                // Every row built above carries the current user's id, so any tap opens this
                // user's own chat with the place.
                intent.putExtra(Constants.USER_ID, adapter!!.items!![position].userid)
                startActivity(intent)
            }
        })

    }

    private fun fetchMessages(place: Place) {
        showLoading("Loading messages...")
        // The admin reads every room document under the place, and each room becomes one row for
        // the customer who opened it.
        datastore().collection("placeRooms").document(place.id).collection("rooms")
                .get()
                .addOnSuccessListener {
                    hideLoading()
                    if (it != null && !it.isEmpty) {
                        tvIncomingTitle.text = "Incoming messages"
                        tvIncomingStatus.text = "Messages sent to your place by customers"
                        tvIncomingStatus.visibility = View.VISIBLE
                        tvIncomingTitle.visibility = View.VISIBLE

                        // These documents are the ones written by the send-message branch, so each
                        // one holds a customer's uid, name and number.
                        val rooms = it.toObjects(PlaceRoom::class.java)

                        rvPlaceMessages.layoutManager = LinearLayoutManager(this)
                        adapter = PlaceMessagesAdapter()
                        rvPlaceMessages.adapter = adapter
                        // A re-render after an edit keeps the one divider already added.
                        if (rvPlaceMessages.itemDecorationCount == 0)
                            rvPlaceMessages.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

                        adapter!!.updateData(ArrayList(rooms))
                    } else {
                        tvIncomingTitle.text = "Incoming messages"
                        // Shown when the place has no room documents yet.
                        tvIncomingStatus.text = "No incoming messages"
                        tvIncomingStatus.visibility = View.VISIBLE
                        tvIncomingTitle.visibility = View.VISIBLE
                    }
                }
                .addOnFailureListener {
                    hideLoading()
                    Toast.makeText(this, "Error loading messages", Toast.LENGTH_SHORT).show()
                }
        rvPlaceMessages.addOnItemClick(object : RecyclerItemClickListener.OnClickListener {
            override fun onItemClick(position: Int, view: View) {
                val intent = Intent(this@PlaceDetailActivity, PlaceMessageActivity::class.java)
                intent.putExtra(Constants.PLACE, place)
                // Here the row's userid is the customer who owns the room, so the admin opens that
                // customer's conversation rather than their own.
                intent.putExtra(Constants.USER_ID, adapter!!.items!![position].userid)
                startActivity(intent)
            }
        })
    }

}
