/*
 * Lets the user caption an image or MP4 video and queue it for the media feed, opened either by a
 * system share or by the in-app preview action. onCreate works out the media kind, sets
 * requestType and a preview, and binds the button to startUpload with a Uri for the media.
 * startUpload reserves a new feed document id, packs the caption, user and media into two objects
 * sent to UploadMediaService, then closes the activity so the service carries on alone.
 */
package com.zallalor.jalaunapp.activities

import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.UploadMediaService
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.models.FeedMedia
import com.zallalor.jalaunapp.models.UploadMedia
import com.zallalor.jalaunapp.user
import com.zallalor.jalaunapp.utils.GlideApp
import java.io.File
import kotlinx.android.synthetic.main.activity_share_media.*

class ShareMediaActivity : AppCompatActivity() {

    // 0 for an image and 1 for a video; the same value is copied into both FeedMedia and
    // UploadMedia.
    var requestType = 0
    // The Glide target in the share branch or the preview branch's video thumbnail fills this.
    // Whatever it holds when startUpload runs goes into UploadMedia.
    private var videoPreviewBitmap: Bitmap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_media)

        val action = intent.action
        val type = intent.type

        // There are two entry points. A share intent carries a content URI in EXTRA_STREAM, and
        // its type is read from the content resolver, or else taken from the intent. The
        // "preview_feed_media" action carries a file path in "path" and takes its type from the
        // intent.
        if (action != Constants.ACTION_PREVIEW_FEED_MEDIA) {
            supportActionBar!!.title = "Share to feed"
            val mediaUri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as Uri
            // If neither a resolver type nor an intent type exists, neither branch below matches,
            // so requestType stays 0, no preview is shown, and the button still uploads.
            val mediaType = contentResolver.getType(mediaUri) ?: intent.type.orEmpty()
            if (mediaType.startsWith("image/")) {
                requestType = 0
                GlideApp.with(this).load(mediaUri).into(ivPreview)
                btnFeed.text = "Share image to feed"
            } else if (mediaType == "video/mp4") {
                requestType = 1
                // The 200x200 frame loads asynchronously, so a tap before onResourceReady sends a
                // null preview bitmap.
                GlideApp.with(this).asBitmap().load(mediaUri).into(object : SimpleTarget<Bitmap>(200, 200) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        videoPreviewBitmap = resource
                        ivPreview.setImageBitmap(resource)
                    }
                })
                btnFeed.text = "Share video to feed"
            }
            btnFeed.setOnClickListener {
                startUpload(mediaUri)
            }
        } else {

            val path = intent.getStringExtra("path")
            supportActionBar!!.title = "Share to feed"
            if (type.startsWith("image/")) {
                requestType = 0
                GlideApp.with(this).load(path).into(ivPreview)
                btnFeed.text = "Share image to feed"
            } else if (type == "video/mp4") {
                requestType = 1
                // Built synchronously from the file path at MINI_KIND size, and the same bitmap is
                // both shown and later sent with the upload.
                videoPreviewBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
                GlideApp.with(this).load(videoPreviewBitmap).into(ivPreview)
                btnFeed.text = "Share video to feed"
            }

            btnFeed.setOnClickListener {
                // Wrapping the path as a file Uri gives startUpload the same input type as the
                // share branch.
                val mediaUri = Uri.fromFile(File(path))
                startUpload(mediaUri)
            }

        }
    }

    // For a content URI, it reads the data column of the first row the resolver returns; for any
    // other scheme, it returns the URI's own path; for null, it returns null.
    private fun getRealPathFromURI(contentURI: Uri?): String? {
        val result: String?
        if(contentURI!=null && "content" == contentURI.scheme) {
            val proj = arrayOf(MediaStore.Audio.Media.DATA)
            val cursor = contentResolver.query(contentURI,proj,null,null,null)!!
            cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndex(proj[0])
            result = cursor.getString(columnIndex)
            cursor.close()
        }
        else if(contentURI!=null){
            result = contentURI.path
        }
        else {
            result = null
        }
        return result
    }


    private fun startUpload(uri: Uri) {

        // Calling document() with no argument only makes a reference with a new generated id, with
        // nothing written yet; that id goes into both objects so the service can match the feed
        // entry to its media.
        val document = datastore().collection("mediaFeed").document()
        val mediaId = document.id


        val feedMedia = FeedMedia(mediaId, etCaption.text.toString(), user(this), null, requestType)
        val uploadMedia = UploadMedia(document.id, uri, 0, requestType, videoPreviewBitmap)

        val service = Intent(this, UploadMediaService::class.java)
        service.action = Constants.ACTION_UPLOAD_FEED_MEDIA
        service.putExtra(Constants.UPLOAD_EXTRA_FEED, feedMedia)
        service.putExtra("media", uploadMedia)
        startService(service)
        Toast.makeText(this, "Uploading media", Toast.LENGTH_SHORT).show()
        // The activity ends right after handing off, so the upload's progress and result are left
        // to the service.
        finish()
    }

}
