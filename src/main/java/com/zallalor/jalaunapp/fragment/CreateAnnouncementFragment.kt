/*
 * Shows a bottom sheet where the user types an announcement for one group, then posts it as a
 * Message with type 1 under rooms/<groupId>/messages. newInstance stores the group id in the
 * arguments. onCreateDialog inflates the sheet, keeps its BottomSheetBehavior and wires the post
 * button, and onStart expands the sheet using that behavior. A successful post closes the sheet; a
 * failed one leaves it open.
 */
package com.zallalor.jalaunapp.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.user
import java.util.Date

/**
 * Posts the typed text to the group's messages as an announcement (type 1), which
 * AnnouncementsActivity and the chat screen pick out by that type.
 */
class CreateAnnouncementFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         * This is the only code that sets GROUP_ID. A fragment created any other way fails at the
         * arguments!! read in onCreateDialog.
         */
        fun newInstance(groupId: String): CreateAnnouncementFragment {
            val fragment = CreateAnnouncementFragment()
            val bundle = Bundle()
            bundle.putString(Constants.GROUP_ID, groupId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mBehavior: BottomSheetBehavior<View>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val contentView = View.inflate(context, R.layout.fragment_create_announcement, null)
        dialog.setContentView(contentView)
        // The behavior belongs to the container that setContentView places the content in, so this
        // call must come after setContentView; before it, contentView has no parent.
        mBehavior = BottomSheetBehavior.from(contentView.parent as View)

        val groupId = arguments!!.getString(Constants.GROUP_ID)!!
        val etAnnouncement = contentView.findViewById<EditText>(R.id.etAnnouncement)

        contentView.findViewById<View>(R.id.btnPost).setOnClickListener {
            // Only an empty string is refused; text made only of spaces is posted as typed.
            if (etAnnouncement.text.toString().isEmpty()) {
                etAnnouncement.error = "Announcement must not be empty"
                return@setOnClickListener
            }
            val activity = activity!!
            val user = user(activity)
            val message = Message()
            message.message = etAnnouncement.text.toString()
            message.type = 1
            message.groupId = groupId
            // Throws if the stored user has no name.
            message.sentby = Message.Sender(user.name!!, user.uid)
            // The timestamp is taken on the device at the moment of the click.
            message.timestamp = Date()

            // add stores the message as a new document. The listeners run later, after this click
            // handler has returned.
            datastore().collection("rooms").document(groupId).collection("messages").add(message)
                .addOnSuccessListener {
                    Toast.makeText(activity, "Announcement posted", Toast.LENGTH_SHORT).show()
                    // Closes the sheet only after the write is confirmed.
                    dismiss()
                }
                .addOnFailureListener {
                    // The sheet is not dismissed, so the typed text stays for another try.
                    Toast.makeText(activity, "Error posting announcement", Toast.LENGTH_SHORT).show()
                }
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // onCreateDialog runs before onStart, so mBehavior is already set here. Expanding shows
        // the whole form instead of the collapsed peek.
        mBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
