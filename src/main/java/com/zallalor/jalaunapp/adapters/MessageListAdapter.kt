/*
 * Renders a chat thread, picking a sent or received row layout by comparing each message's sender
 * id with userid(). getItemViewType picks the type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts the holder back and fills it. Each holder shows either the
 * text or the first media thumbnail and marks announcements. Tapping the thumbnail opens
 * ViewMediaActivity with that media. The inner holders share mMessageList with the adapter and
 * read it again when the thumbnail is tapped.
 */
package com.zallalor.jalaunapp.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.activities.ViewMediaActivity
import com.zallalor.jalaunapp.loadImage
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.userid
import com.zallalor.jalaunapp.utils.Utils

class MessageListAdapter(private val mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until updateData runs, and while it is null the count is zero and nothing is bound.
     */
    var mMessageList: ArrayList<Message>? = null

    override fun getItemCount(): Int = mMessageList?.size ?: 0

    companion object {
        private const val VIEW_TYPE_MESSAGE_SENT = 1
        private const val VIEW_TYPE_MESSAGE_RECEIVED = 2
    }

    /**
     * Returns only 1 or 2, and the sender id is the only input, so a message's type or media never
     * changes which layout is used.
     */
    override fun getItemViewType(position: Int): Int {
        val message = mMessageList!![position]

        return if (message.sentby.id == userid()) {
            // If the current user is the sender of the message
            VIEW_TYPE_MESSAGE_SENT
        } else {
            // If some other user sent the message
            VIEW_TYPE_MESSAGE_RECEIVED
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_sent, parent, false)
            return SentMessageHolder(view)
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_received, parent, false)
            return ReceivedMessageHolder(view)
        }
        // Fallback for any other view type, which reuses the received layout.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_message_received, parent, false)
        return ReceivedMessageHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = mMessageList!![position]

        // The type the holder was created with matches getItemViewType for this position, so each
        // cast holds.
        when (holder.itemViewType) {
            VIEW_TYPE_MESSAGE_SENT -> (holder as SentMessageHolder).bind(
                message
            )
            VIEW_TYPE_MESSAGE_RECEIVED -> (holder as ReceivedMessageHolder).bind(
                message
            )
        }
    }

    fun updateData(messages: ArrayList<Message>) {
        mMessageList = messages
        notifyDataSetChanged()
    }

    /**
     * Appends to the list that updateData installed, so updateData must run first, and the whole
     * list is redrawn, not just the new rows.
     */
    fun addData(messages: ArrayList<Message>) {
        mMessageList!!.addAll(messages)
        notifyDataSetChanged()
    }

    /**
     * Caches the views of a sent-message row, and is inner so its click handler can read
     * mMessageList.
     */
    private inner class SentMessageHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var messageText: TextView
        internal var timeText: TextView
        internal var announcementText: TextView
        internal var ivMediaImage: ImageView
        internal var mediaView: View
        internal var mediaViewVideo: View

        init {
            messageText = itemView.findViewById(R.id.text_message_body)
            timeText = itemView.findViewById(R.id.text_message_time)
            announcementText = itemView.findViewById(R.id.tvAnnouncement)
            ivMediaImage = itemView.findViewById(R.id.ivMediaImage)
            mediaView = itemView.findViewById(R.id.mediaView)
            mediaViewVideo = itemView.findViewById(R.id.mediaViewVideo)
        }

        internal fun bind(message: Message) {
            messageText.text = message.message

            // Type 1 marks an announcement: the label shows and the bubble turns orange, while
            // every other type gets the plain green bubble.
            if (message.type == 1) {
                announcementText.visibility = VISIBLE
                messageText.setBackgroundResource(R.drawable.rounded_rectangle_orange)
            } else {
                announcementText.visibility = GONE
                messageText.setBackgroundResource(R.drawable.rounded_rectangle_green)
            }

            // Only the first media item is shown, and it replaces the text bubble. For example,
            // media id "m7" loads the thumbnail at "messageMedia/m7/thumb_media.ext".
            if (message.media != null && message.media!!.isNotEmpty()) {
                val media = message.media!![0]
                messageText.visibility = GONE
                mediaView.visibility = VISIBLE
                loadImage("messageMedia/" + media.id + "/thumb_media.ext", ivMediaImage)
                // Type 0 hides the video overlay and type 1 shows it, and any other value leaves
                // the overlay as the reused view last had it.
                if (media.type == 0) {
                    mediaViewVideo.visibility = GONE
                } else if (media.type == 1) {
                    mediaViewVideo.visibility = VISIBLE
                }

                ivMediaImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val i = Intent(ivMediaImage.context, ViewMediaActivity::class.java)
                        // Finds the message by the holder's adapter position at tap time instead
                        // of keeping the message that was bound.
                        i.putExtra(Constants.MESSAGE_MEDIA, mMessageList!![adapterPosition].media!![0])
                        ivMediaImage.context.startActivity(i)
                    }

                })
            } else {
                // For a text-only message the bubble comes back and the media block hides, undoing
                // an earlier media binding on a reused row.
                messageText.visibility = VISIBLE
                mediaView.visibility = GONE
            }

            // When there is no timestamp, the time view keeps whatever text it had before.
            if (message.timestamp != null) {
                timeText.text = Utils.dateToPastTenseString(message.timestamp!!)
            }
        }

    }

    /**
     * Caches the same views as the sent holder plus the sender's name, which only received rows
     * show.
     */
    private inner class ReceivedMessageHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var messageText: TextView
        internal var timeText: TextView
        internal var nameText: TextView
        internal var announcementText: TextView
        internal var ivMediaImage: ImageView
        internal var mediaView: View
        internal var mediaViewVideo: View

        init {
            messageText = itemView.findViewById(R.id.text_message_body)
            timeText = itemView.findViewById(R.id.text_message_time)
            nameText = itemView.findViewById(R.id.text_message_name)
            announcementText = itemView.findViewById(R.id.tvAnnouncement)
            ivMediaImage = itemView.findViewById(R.id.ivMediaImage)
            mediaView = itemView.findViewById(R.id.mediaView)
            mediaViewVideo = itemView.findViewById(R.id.mediaViewVideo)
        }

        internal fun bind(message: Message) {
            messageText.text = message.message

            if (message.type == 1) {
                announcementText.visibility = VISIBLE
                messageText.setBackgroundResource(R.drawable.rounded_rectangle_orange)
            } else {
                announcementText.visibility = GONE
                // Received messages that are not announcements use the accent bubble instead of
                // the sent side's green.
                messageText.setBackgroundResource(R.drawable.rounded_rectangle_accent)
            }

            if (message.media != null && message.media!!.isNotEmpty()) {
                val media = message.media!![0]
                messageText.visibility = GONE
                mediaView.visibility = VISIBLE
                loadImage("messageMedia/" + media.id + "/thumb_media.ext", ivMediaImage)
                if (media.type == 0) {
                    mediaViewVideo.visibility = GONE
                } else if (media.type == 1) {
                    mediaViewVideo.visibility = VISIBLE
                }

                ivMediaImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val i = Intent(ivMediaImage.context, ViewMediaActivity::class.java)
                        i.putExtra(Constants.MESSAGE_MEDIA, mMessageList!![adapterPosition].media!![0])
                        ivMediaImage.context.startActivity(i)
                    }

                })
            } else {
                messageText.visibility = VISIBLE
                mediaView.visibility = GONE
            }

            if (message.timestamp != null) {
                timeText.text = Utils.dateToPastTenseString(message.timestamp!!)
            }
            // Set on every bind, so a reused row never shows an earlier sender's name.
            nameText.text = message.sentby.name
        }

    }
}
