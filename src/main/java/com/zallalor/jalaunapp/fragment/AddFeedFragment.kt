/*
 * Bottom sheet that lets the user pick either an image or a video for a new feed post. Each button
 * records the media kind in requestType, then either starts the picker or first asks for storage
 * permission on API 23+; onRequestPermissionsResult resumes into pickMedia once the permission is
 * granted. onActivityResult takes the first returned path, opens ShareMediaActivity with the
 * matching MIME type and closes the sheet. onStart forces the sheet fully open.
 */
package com.zallalor.jalaunapp.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.activities.ShareMediaActivity
import com.zallalor.jalaunapp.utils.Utils

import net.alhazmy13.mediapicker.Image.ImagePicker
import net.alhazmy13.mediapicker.Video.VideoPicker

class AddFeedFragment : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateDialog, which runs before onStart, so the forced read in onStart finds
     * it set.
     */
    private var mBehavior: BottomSheetBehavior<*>? = null

    /**
     * 0 means image and 1 means video, while any other value makes pickMedia do nothing. It is set
     * before the permission check so that the picker launched after a grant is of the kind the
     * user tapped.
     */
    private var requestType: Int = 0

    private val REQUEST_PERMISSIONS_CODE_WRITE_STORAGE = 888

    /**
     * lateinit, so reading it before onCreateDialog has run throws.
     */
    lateinit var tvStatus: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val contentView = View.inflate(context, R.layout.fragment_add_feed, null)
        dialog.setContentView(contentView)

        // The behavior lives on the sheet container that wraps the content view, not on the
        // content view itself.
        mBehavior = BottomSheetBehavior.from(contentView.parent as View)

        contentView.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener { dismiss() }

        tvStatus = contentView.findViewById<TextView>(R.id.tvStatus)
        // The image and video buttons run the same permission flow and differ only in the
        // requestType they set first.
        contentView.findViewById<TextView>(R.id.btnAddImage).setOnClickListener {
            requestType = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(activity!!,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                    // Requesting through the fragment, not the activity, delivers the answer to
                    // this fragment's onRequestPermissionsResult.
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_PERMISSIONS_CODE_WRITE_STORAGE)
                else
                    pickMedia()
            } else
                pickMedia()
        }
        contentView.findViewById<TextView>(R.id.btnAddVideo).setOnClickListener {
            requestType = 1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(activity!!,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_PERMISSIONS_CODE_WRITE_STORAGE)
                else
                    pickMedia()
            } else
                pickMedia()
        }

        return dialog
    }

    private fun pickMedia() {
        if (requestType == 0)
            // The chain ends in build(), the only call made, which launches the image picker. Its
            // result comes back in onActivityResult under IMAGE_PICKER_REQUEST_CODE.
            ImagePicker.Builder(activity!!)
                    .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                    .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                    .allowMultipleImages(false)
                    .directory(Utils.uploadsFolder)
                    .allowOnlineImages(true)
                    .build()
        else if (requestType == 1)
            // Videos come only from the gallery and are limited to MP4, which matches the
            // "video/mp4" type sent on.
            VideoPicker.Builder(activity!!)
                    .mode(VideoPicker.Mode.GALLERY)
                    .directory(VideoPicker.Directory.DEFAULT)
                    .extension(VideoPicker.Extension.MP4)
                    .build()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first permission and result are checked. A denial does nothing, so the user has
        // to tap a button again to retry.
        if (requestCode == REQUEST_PERMISSIONS_CODE_WRITE_STORAGE && permissions.isNotEmpty() && grantResults.isNotEmpty() && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pickMedia()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // image picker result
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the first path is used, which fits allowMultipleImages(false). An empty list
            // would throw on index 0.
            val mPaths = data!!.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH) as List<String>
            startActivity(Intent(activity!!, ShareMediaActivity::class.java)
                    .setAction(Constants.ACTION_PREVIEW_FEED_MEDIA)
                    .putExtra("path", mPaths[0])
                    .setType("image/*"))
            // The sheet closes only after the share screen has been started, and a cancelled
            // picker leaves it open.
            dismiss()
        }

        // video picker result
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val mPaths = data!!.getSerializableExtra(VideoPicker.EXTRA_VIDEO_PATH) as List<String>
            startActivity(Intent(activity!!, ShareMediaActivity::class.java)
                    .setAction(Constants.ACTION_PREVIEW_FEED_MEDIA)
                    .putExtra("path", mPaths[0])
                    .setType("video/mp4"))
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()

        // Without this the sheet would open at its peek height rather than fully expanded.
        mBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }

    companion object {

        /**
         * Takes no arguments, so the fragment carries no bundle and starts with requestType 0.
         */
        fun newInstance(): AddFeedFragment {
            return AddFeedFragment()
        }
    }
}
