/*
 * Shows a bottom sheet from which a group member attaches one image or video to a group chat, and
 * from which admins open an announcement form. Each attach button records the media kind in
 * requestType and checks the storage permission on API 23 and up. If the permission is missing,
 * the flow resumes in onRequestPermissionsResult; otherwise it goes straight to pickMedia. The
 * picker's result arrives in onActivityResult, which passes the first path to startUpload.
 * startUpload builds a Message, hands it to UploadMediaService and closes the sheet.
 */
package com.zallalor.jalaunapp.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.UploadMediaService
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.models.Group
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.models.MessageMedia
import com.zallalor.jalaunapp.models.UploadMedia
import com.zallalor.jalaunapp.user
import com.zallalor.jalaunapp.userid
import com.zallalor.jalaunapp.utils.Utils
import java.io.File
import net.alhazmy13.mediapicker.Image.ImagePicker
import net.alhazmy13.mediapicker.Video.VideoPicker

class AttachFragment : BottomSheetDialogFragment() {

    /**
     * Taken from the sheet container in onCreateDialog; onStart dereferences it with !!, so it
     * relies on onCreateDialog having run first.
     */
    private var mBehavior: BottomSheetBehavior<*>? = null

    /**
     * 0 means image and 1 means video. pickMedia reads it to choose the picker, and startUpload
     * reads it for the message text and passes it as the media kind to MessageMedia and
     * UploadMedia.
     */
    private var requestType = 0

    /**
     * Filled from the arguments in onCreateDialog. Creating the fragment without newInstance
     * leaves no arguments, and the !! there throws.
     */
    lateinit var group: Group
    lateinit var tvStatus: TextView

    /**
     * Checked in onRequestPermissionsResult so that results from other requests are ignored.
     */
    private val REQUEST_PERMISSIONS_CODE_WRITE_STORAGE = 888

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val contentView = View.inflate(context, R.layout.fragment_attach, null)
        dialog.setContentView(contentView)
        // The parent of the inflated content is the sheet container that the behavior is attached
        // to.
        mBehavior = BottomSheetBehavior.from(contentView.parent as View)

        group = arguments!!.getParcelable(Constants.GROUP)!!

        contentView.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener { dismiss() }
        tvStatus = contentView.findViewById(R.id.tvStatus)

        val btnAddMedia = contentView.findViewById<TextView>(R.id.btnAddMedia)
        btnAddMedia.setOnClickListener {
            // Set before the permission check, so that after a grant the callback's pickMedia
            // opens the image picker the user asked for.
            requestType = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                    // Requested through the fragment, so the answer comes back to this fragment's
                    // onRequestPermissionsResult, which opens the picker; the click handler stops
                    // here.
                    requestPermissions(
                        arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_PERMISSIONS_CODE_WRITE_STORAGE
                    )
                    return@setOnClickListener
                }
            }
            pickMedia()
        }

        val btnAddVideo = contentView.findViewById<TextView>(R.id.btnAddVideo)
        btnAddVideo.setOnClickListener {
            // Same ordering as the image button: the kind must be stored before a possible
            // permission round trip.
            requestType = 1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                        arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_PERMISSIONS_CODE_WRITE_STORAGE
                    )
                    return@setOnClickListener
                }
            }
            pickMedia()
        }

        var isAdmin = false

        // The current user counts as an admin if their id matches one of the group's admin keys
        // exactly; the comparison is case-sensitive.
        for (key in group.admins.keys) {
            if (userid().equals(key, false)) {
                isAdmin = true
                break
            }
        }

        // Admins get a working announcement button, and for everyone else the button is removed
        // from the layout.
        if (isAdmin) {
            val btnSubmitNews = contentView.findViewById<TextView>(R.id.btnSubmitNews)
            btnSubmitNews.setOnClickListener {
                CreateAnnouncementFragment.newInstance(group.id).show(childFragmentManager, "Announcement")
            }

        } else {
            val btnSubmitNews = contentView.findViewById<TextView>(R.id.btnSubmitNews)
            btnSubmitNews.visibility = View.GONE
        }

        return dialog
    }

    /**
     * Opens the picker for the kind in requestType: images come from the camera or gallery as one
     * medium-compressed file saved in the uploads folder, and videos come from the gallery as MP4.
     * Any other value opens nothing.
     */
    private fun pickMedia() {


        if (requestType == 0) {
            ImagePicker.Builder(activity!!)
                .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                .directory(Utils.uploadsFolder)
                .allowMultipleImages(false)
                .allowOnlineImages(true)
                .build()
        } else if (requestType == 1) {
            VideoPicker.Builder(activity!!)
                .mode(VideoPicker.Mode.GALLERY)
                .directory(VideoPicker.Directory.DEFAULT)
                .extension(VideoPicker.Extension.MP4)
                .build()
        }

    }


    override fun onStart() {
        super.onStart()
        // Opens the sheet fully expanded so that every button shows without dragging.
        mBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }


    companion object {
        /**
         * Puts the group under the key that onCreateDialog reads back.
         */
        fun newInstance(
            group: Group
        ): AttachFragment {
            val fragment = AttachFragment()
            val args = Bundle()
            args.putParcelable(Constants.GROUP, group)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // On denial or cancel nothing happens, and the sheet stays open for another try.
        if (requestCode == REQUEST_PERMISSIONS_CODE_WRITE_STORAGE) {
            // the result arrays are empty when the request was cancelled
            if (permissions.isNotEmpty() && grantResults.isNotEmpty()
                && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                pickMedia()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // image picker result
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE) {
            // A cancelled pick sends nothing and leaves the sheet open.
            // Only the first path is uploaded, since multiple selection is turned off for images.
            if (resultCode == Activity.RESULT_OK) {
                // Unchecked cast; a missing or empty list would throw here.
                val images = data!!.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH) as List<String>
                startUpload(images[0])
            }
        }

        // video picker result
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Same handling as for images: only the first path is uploaded.
                val videos = data!!.getSerializableExtra(VideoPicker.EXTRA_VIDEO_PATH) as List<String>
                startUpload(videos[0])
            }
        }
    }

    /**
     * Builds the chat message for the picked file and hands the upload to a background service.
     * For example, with requestType 1 the message text is "Sent a new video" and both media
     * objects carry type 1.
     */
    private fun startUpload(path: String) {

        val col = datastore().collection("rooms")
        // Used only for its id, which links the MessageMedia and the UploadMedia to the same
        // message; nothing is written to this reference here.
        val message = col.document(group.id).collection("messages").document()
        var msgText = ""
        if (requestType == 0) {
            msgText = "Sent a new image"
        } else if (requestType == 1) {
            msgText = "Sent a new video"
        }

        val messageMedia =
            MessageMedia(message.id, "", user(activity!!), group.id, requestType)

        val messageObject = Message()
        messageObject.media = arrayListOf(messageMedia)
        messageObject.groupId = group.id
        messageObject.message = msgText
        // Both !! throw if the stored user has no name or no id is available.
        messageObject.sentby =
            Message.Sender(
                user(activity!!).name!!,
                userid()!!
            )

        tvStatus.text =
            "Your media is being uploaded in the background, you can check the progress in the notification bar. You will be notified once the media is uploaded"


        val uploadMedia = UploadMedia(message.id, Uri.fromFile(File(path)), 1, requestType, null)
        // Runs the upload in a service, so it can continue after this sheet is dismissed.
        val service = Intent(activity, UploadMediaService::class.java)
        service.action = Constants.ACTION_UPLOAD_MESSAGE_MEDIA
        service.putExtra(Constants.UPLOAD_EXTRA_MESSAGE, messageObject)
        service.putExtra("media", uploadMedia)
        activity!!.startService(service)

        Toast.makeText(activity!!, "Sending media", Toast.LENGTH_SHORT).show()

        // Closed only after the service has been started, so the activity is still available for
        // the startService call above.
        dismiss()

    }
}
