/*
 * Shows a single feed or message media item passed in the launching intent, with its caption,
 * preview and sender details. Images load into the preview. Videos show a thumbnail first, then
 * play in the embedded player once Firebase Storage resolves the media URL. The download button
 * checks the storage permission before `downloadFile` copies the remote file into app folders on
 * external storage. The share button hands a title and link to `ShareFragment`. Wherever both
 * extras are present, the feed item takes precedence over the message item.
 */
package com.zallalor.jalaunapp.activities

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.afollestad.easyvideoplayer.EasyVideoCallback
import com.afollestad.easyvideoplayer.EasyVideoPlayer
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.fragment.ShareFragment
import com.zallalor.jalaunapp.loadImage
import com.zallalor.jalaunapp.models.FeedMedia
import com.zallalor.jalaunapp.models.MessageMedia
import com.zallalor.jalaunapp.models.Share
import com.zallalor.jalaunapp.profileImagePath
import kotlinx.android.synthetic.main.activity_view_media.*
import java.io.File

/**
 * Implements `EasyVideoCallback` so the activity can register itself with the player; all callback
 * methods are empty.
 */
class ViewMediaActivity : AppCompatActivity(), EasyVideoCallback {

    /**
     * Request code that links the `requestPermissions` call in the download click handler to the
     * check in `onRequestPermissionsResult`.
     */
    private val REQUEST_PERMISSIONS_CODE_WRITE_STORAGE = 888
    /**
     * Read from the intent in `onCreate` and read again later by the share and download handlers,
     * so these must stay set for the activity's lifetime.
     */
    var feedMedia: FeedMedia? = null
    var messageMedia: MessageMedia? = null
    var player: EasyVideoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_media)

        feedMedia = intent.getParcelableExtra(Constants.FEED_MEDIA)
        messageMedia = intent.getParcelableExtra(Constants.MESSAGE_MEDIA)

        // If the layout yields no player, `initPlayer` does nothing and a video item keeps showing
        // only its thumbnail.
        player = findViewById(R.id.playerView)

        // type 0 is an image, type 1 a video with a thumbnail
        if (feedMedia != null) {
            // A type other than 0 or 1 loads no preview, but the caption and details below are
            // still filled in.
            if (feedMedia!!.type == 0) {
                // Storage path is built from the id, for example id `abc` gives
                // `feedMedia/abc/media.ext`.
                val imgPath = "feedMedia/${feedMedia!!.id}/media.ext"
                loadImage(imgPath, ivPreview)
            } else if (feedMedia!!.type == 1) {
                val imgPath = "feedMedia/${feedMedia!!.id}/thumb_media.ext"
                loadImage(imgPath, ivPreview)

                // The thumbnail is loaded first so something is visible while the video URL is
                // fetched; `initPlayer` then hides it.
                initPlayer("feedMedia/${feedMedia!!.id}/media.ext")
            }

            tvCaption.text = feedMedia!!.caption

            // The details row becomes visible only when an uploader is attached; otherwise it
            // keeps its layout visibility.
            if (feedMedia!!.uploadedby != null) {
                detailsView.visibility = View.VISIBLE
                val uid = feedMedia!!.uploadedby!!.uid
                loadImage(profileImagePath(uid), ivProfileImage)
                tvName.text = feedMedia!!.uploadedby!!.name
            }
        } else if (messageMedia != null) {
            if (messageMedia!!.type == 0) {
                val imgPath = "messageMedia/${messageMedia!!.id}/media.ext"
                loadImage(imgPath, ivPreview)
            } else if (messageMedia!!.type == 1) {
                val imgPath = "messageMedia/${messageMedia!!.id}/thumb_media.ext"
                loadImage(imgPath, ivPreview)

                initPlayer("messageMedia/${messageMedia!!.id}/media.ext")
            }

            tvCaption.text = messageMedia!!.caption

            if (messageMedia!!.sentby != null) {
                detailsView.visibility = View.VISIBLE
                tvName.text = messageMedia!!.sentby!!.name
                val uid = messageMedia!!.sentby!!.uid
                loadImage(profileImagePath(uid), ivProfileImage)
            }
        }

        btnDownload.setOnClickListener {
            // From Android M onward a missing permission triggers a runtime request, and the
            // download resumes in `onRequestPermissionsResult` if it is granted. Below M, the
            // download starts straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(
                    this@ViewMediaActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_PERMISSIONS_CODE_WRITE_STORAGE
                )
            } else {
                downloadFile()
            }
        }

        btnShare.setOnClickListener {
            val share = Share()

            if (feedMedia != null) {
                // Feed shares include the caption in the title, and the link carries `t=0`.
                share.title = "${feedMedia!!.caption}\nFind more such images and videos on the Jalaun App"
                share.link = "share.example/media/${feedMedia!!.id}?t=0"
                ShareFragment.newInstance(share).show(supportFragmentManager, "Share")
            } else if (messageMedia != null) {
                share.title = "Find more such images and videos on the Jalaun App"
                // Message shares carry `t=1` plus the media type, so a message video with id `m1`
                // ends in `m1?t=1&ft=1`.
                share.link = "share.example/media/${messageMedia!!.id}?t=1&ft=${messageMedia!!.type}"
                ShareFragment.newInstance(share).show(supportFragmentManager, "Share")
            }
        }
    }

    /**
     * Swaps the preview for the player and configures it. The source is only set later,
     * asynchronously, when the download URL lookup succeeds; autoplay then starts playback.
     */
    private fun initPlayer(path: String) {
        player?.let {
            ivPreview.visibility = View.GONE
            playerView!!.visibility = View.VISIBLE
            it.setCallback(this)
            it.setLeftAction(0)
            it.setRightAction(3)
            it.setAutoPlay(true)
            it.setThemeColor(Color.parseColor("#44000000"))

            val storageReference = FirebaseStorage.getInstance().getReference(path)
            storageReference.downloadUrl.addOnSuccessListener { uri ->
                player!!.setSource(uri)
            }
        }
    }

    /**
     * Picks the remote path and local target with the same feed-first branching as `onCreate`. For
     * example, feed id `42` of type 1 goes to `JalaunApp/JalaunApp Videos/42.mp4` under the
     * external storage root.
     */
    private fun downloadFile() {
        var storagePath: String? = null
        var localFile: File? = null

        if (feedMedia != null) {
            storagePath = "feedMedia/${feedMedia!!.id}/media.ext"
            if (feedMedia!!.type == 0) {
                localFile = File("${getImagesFolder()}${feedMedia!!.id}.png")
            } else if (feedMedia!!.type == 1) {
                localFile = File("${getVideosFolder()}${feedMedia!!.id}.mp4")
            }
        } else if (messageMedia != null) {
            storagePath = "messageMedia/${messageMedia!!.id}/media.ext"
            if (messageMedia!!.type == 0) {
                localFile = File("${getImagesFolder()}${messageMedia!!.id}.png")
            } else if (messageMedia!!.type == 1) {
                localFile = File("${getVideosFolder()}${messageMedia!!.id}.mp4")
            }
        }

        // Shown before the transfer starts; the outcome is reported by the task listeners below.
        Toast.makeText(this, "Downloading...", Toast.LENGTH_SHORT).show()

        val storageReference = FirebaseStorage.getInstance().getReference(storagePath!!)
        storageReference.getFile(localFile!!)
            .addOnSuccessListener {
                Toast.makeText(this, "Downloaded and saved in gallery", Toast.LENGTH_SHORT).show()
            }
            .addOnFailureListener {
                Toast.makeText(this, "Error downloading media", Toast.LENGTH_SHORT).show()
            }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only one permission is requested, so checking the first is enough; an interrupted
        // request has none.
        if (requestCode == REQUEST_PERMISSIONS_CODE_WRITE_STORAGE &&
            permissions.firstOrNull() == Manifest.permission.WRITE_EXTERNAL_STORAGE &&
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        ) {
            downloadFile()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing here stops playback when the activity leaves the foreground.
        player?.pause()
    }

    /**
     * Creates the `JalaunApp` folder on first use. It returns the path with a trailing slash so
     * callers can append names directly.
     */
    fun getBasePath(): String {
        val baseFolder = File(Environment.getExternalStorageDirectory().absolutePath + "/JalaunApp")
        if (!baseFolder.exists()) {
            baseFolder.mkdirs()
        }
        return Environment.getExternalStorageDirectory().absolutePath + "/JalaunApp/"
    }

    fun getImagesFolder(): String {
        // `getBasePath` is called twice here, so the base folder check runs on both calls.
        val imagesFolder = File(getBasePath() + "JalaunApp Images")
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs()
        }
        return getBasePath() + "JalaunApp Images/"
    }

    fun getVideosFolder(): String {
        val videosFolder = File(getBasePath() + "JalaunApp Videos")
        if (!videosFolder.exists()) {
            videosFolder.mkdirs()
        }
        return getBasePath() + "JalaunApp Videos/"
    }

    /**
     * These callbacks are required by `EasyVideoCallback`; none of them changes state.
     */
    override fun onPaused(player: EasyVideoPlayer) {}
    override fun onBuffering(percent: Int) {}
    override fun onStarted(player: EasyVideoPlayer) {}
    override fun onSubmit(player: EasyVideoPlayer, source: Uri) {}
    override fun onPreparing(player: EasyVideoPlayer) {}
    override fun onRetry(player: EasyVideoPlayer, source: Uri) {}
    override fun onCompletion(player: EasyVideoPlayer) {}
    override fun onPrepared(player: EasyVideoPlayer) {}
    override fun onError(player: EasyVideoPlayer, e: Exception) {}
}
