/*
 * Uploads one picked image or video per intent to Firebase Storage, then saves the matching feed
 * or chat record to the datastore, reporting progress, success or failure through a single
 * notification. onHandleIntent copies the intent's media, action and records into fields, and
 * startUpload snapshots them before starting an asynchronous stream upload whose listeners drive
 * sendNotification, done() or error(). For videos, a JPEG thumbnail is also stored beside the
 * media file. The companion flag serviceRunning is set for each intent and cleared only by done()
 * or error().
 */
package com.zallalor.jalaunapp

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.zallalor.jalaunapp.models.FeedMedia
import com.zallalor.jalaunapp.models.Message
import com.zallalor.jalaunapp.models.UploadMedia
import com.zallalor.jalaunapp.utils.GlideApp
import java.io.ByteArrayOutputStream

/**
 * onHandleIntent returns as soon as the upload has started, and the Firebase listeners finish the
 * work later.
 */
class UploadMediaService : IntentService("UploadMediaService") {

    lateinit var uploadAction: String
    /**
     * Every notification uses this id, so the progress, success and error notices replace each
     * other in one entry instead of stacking.
     */
    private val uniqueId = 4537373
    private var notificationManager: NotificationManager? = null

    var extraFeed: FeedMedia? = null
    var extraMessage: Message? = null

    companion object {
        /**
         * Shared by all instances. It becomes true when an intent is handled and false only in
         * done() or error(), so it stays true when no upload starts or when the action matches
         * neither record branch.
         */
        var serviceRunning = false
    }

    override fun onHandleIntent(intent: Intent?) {
        // The intent must carry a "media" extra and an action. A null intent or a missing action
        // throws here.
        val media = intent!!.getParcelableExtra<UploadMedia>("media")
        uploadAction = intent.action!!
        extraFeed = intent.getParcelableExtra(Constants.UPLOAD_EXTRA_FEED)
        extraMessage = intent.getParcelableExtra(Constants.UPLOAD_EXTRA_MESSAGE)
        serviceRunning = true
        startUpload(media)
    }

    private fun startUpload(media: UploadMedia) {
        // The next intent may be handled while this upload runs, so its callbacks keep this
        // intent's action and records.
        val action = uploadAction
        val feed = extraFeed
        val message = extraMessage

        // Empty strings mean "not determined". An empty mediaStoragePath skips the whole upload,
        // so a media.type other than 0 or 1 shows no notification and leaves serviceRunning true.
        var contentType = ""
        var mediaStoragePath = ""
        var thumbStoragePath = ""

        // type 0 is feed media, type 1 is message media
        if (media.type == 0) {
            mediaStoragePath = "feedMedia/${media.id}/media.ext"
            thumbStoragePath = "feedMedia/${media.id}/thumb_media.ext"
        } else if (media.type == 1) {
            mediaStoragePath = "messageMedia/${media.id}/media.ext"
            thumbStoragePath = "messageMedia/${media.id}/thumb_media.ext"
        }


        if (media.file.scheme == ContentResolver.SCHEME_CONTENT) {
            //URI is content, use contentResolver
            contentType = contentResolver.getType(media.file) ?: ""
        } else {
            //URI is probably file, extract content type manually
            try {
                val filename = media.file.toString()
                val extension = filename.substring(filename.lastIndexOf("."))
                if (media.fileType == 0) {
                    if (extension == ".jpg" || extension == ".jpeg")
                        contentType = "image/jpg"
                    else if (extension == ".png")
                        contentType = "image/png"
                } else if (media.fileType == 1) {
                    // For fileType 1, any extension is labelled video/mp4. For fileType 0, an
                    // unlisted extension such as ".gif" leaves contentType empty.
                    contentType = "video/mp4"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        val metadata = StorageMetadata.Builder().setContentType(contentType).build()
        if (mediaStoragePath != "") {

            // The bar starts indeterminate with a maximum of 0 until the first progress event
            // supplies byte counts.
            sendNotification("Uploading media...", 0, 0, true)

            val storage = FirebaseStorage.getInstance().getReference(mediaStoragePath)
            // openInputStream accepts both content and file URIs. If it returns null, the !!
            // throws after the first notification has been posted.
            storage.putStream(contentResolver.openInputStream(media.file)!!, metadata)
                    .addOnProgressListener {

                        // With 2,500,000 of 10,000,000 bytes sent, progress is 25.0, shown as 25
                        // out of 100. If totalByteCount is 0, the division gives NaN, which toLong
                        // turns into 0.
                        val progress = (100.0 * it.bytesTransferred) / it.totalByteCount
                        sendNotification("Uploading media...", 100, progress.toLong(), false)
                    }.addOnFailureListener {
                        error()
                    }.addOnSuccessListener {

                        // The record is written only after the file is in storage, and done()
                        // follows only once it is saved. Any other action writes nothing and never
                        // calls done(), so serviceRunning stays true.
                        when (action) {
                            Constants.ACTION_UPLOAD_FEED_MEDIA -> {
                                // This action requires the feed extra. The feed's own id is the
                                // document id, so writing the same feed again overwrites that
                                // document.
                                datastore().collection("mediaFeed").document(feed!!.id)
                                        .set(feed)
                                        .addOnSuccessListener {
                                            done()
                                        }
                                        .addOnFailureListener {
                                            error()
                                        }
                            }
                            Constants.ACTION_UPLOAD_MESSAGE_MEDIA -> {
                                // This action requires the message extra. The message is stored in
                                // its room's "messages" collection, keyed by the id of its first
                                // media entry, so an empty media list throws here.
                                datastore().collection("rooms")
                                        .document(message!!.groupId).collection("messages")
                                        .document(message.media!![0].id)
                                        .set(message)
                                        .addOnSuccessListener {
                                            done()
                                        }
                                        .addOnFailureListener {
                                            it.printStackTrace()
                                            error()
                                        }
                            }

                        }

                        //upload a thumbnail for video media

                        if (media.fileType == 1) {
                            if (media.videoBitmap != null) {
                                val baos = ByteArrayOutputStream()
                                // A bitmap already attached to the media is used as it is,
                                // compressed to JPEG at quality 80.
                                media.videoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                                val data = baos.toByteArray()
                                FirebaseStorage.getInstance().getReference(thumbStoragePath).putBytes(data)
                            } else {
                                // Otherwise Glide loads a bitmap from the media URI for a 200 by
                                // 200 target, and the bitmap is stored as a quality-100 JPEG at
                                // the same thumbnail path.
                                GlideApp.with(this)
                                        .asBitmap()
                                        .load(media.file)
                                        .into(object : SimpleTarget<Bitmap>(200, 200) {
                                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                                val baos = ByteArrayOutputStream()
                                                resource.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                                                val data = baos.toByteArray()
                                                FirebaseStorage.getInstance().getReference(thumbStoragePath).putBytes(data)
                                            }
                                        })
                            }

                        }

                    }
        }

    }

    private fun sendNotification(msg: String, progressMax: Long, progress: Long, indeterminate: Boolean) {
        // The manager is looked up again on every call, so nothing needs to set the field
        // beforehand.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (notificationManager != null) {
            // On Android 8 and later, a notification posted to a channel that does not exist is
            // not shown. Creating a channel that already exists leaves it in place, so repeating
            // this step is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel("upload-media", "Channel Name", NotificationManager.IMPORTANCE_LOW)
                notificationManager!!.createNotificationChannel(channel)
            }
            val notifyBuilder = NotificationCompat.Builder(this, "upload-media")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColorized(true)
                    .setContentTitle("Jalaun App")
                    .setContentText(msg)
                    .setAutoCancel(false)
                    .setVibrate(null)
                    .setOngoing(false)
                    .setProgress(progressMax.toInt(), progress.toInt(), indeterminate)
            val notification = notifyBuilder.build()
            // FLAG_AUTO_CANCEL is OR-ed in after build, so the entry is dismissed when tapped even
            // though setAutoCancel(false) was set above.
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.color = resources.getColor(R.color.colorPrimary)
            }

            notificationManager!!.notify(uniqueId, notification)
        }
    }

    /**
     * Clears serviceRunning and replaces the progress entry, under the same id, with a tappable
     * completion notice that carries the default notification sound.
     */
    private fun done() {
        serviceRunning = false
        // Tapping the notice opens MainActivity. FLAG_ONE_SHOT lets this PendingIntent fire only
        // once.
        val pIntent = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_ONE_SHOT)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel("upload-media", "Channel Name", NotificationManager.IMPORTANCE_LOW)
                notificationManager!!.createNotificationChannel(channel)
            }
            val notifyBuilder = NotificationCompat.Builder(this, "upload-media")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColorized(true)
                    .setContentTitle("Jalaun App")
                    .setContentText("Upload completed, Successfully sent")
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setSound(soundUri)
                    .setContentIntent(pIntent)
            val notification = notifyBuilder.build()
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.color = resources.getColor(R.color.colorPrimary)
            }

            notificationManager!!.notify(uniqueId, notification)
        }
    }

    /**
     * Clears serviceRunning and replaces the progress entry with a static message. No setProgress
     * call is made here, so the progress bar is removed.
     */
    private fun error() {
        serviceRunning = false
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel("upload-media", "Channel Name", NotificationManager.IMPORTANCE_LOW)
                notificationManager!!.createNotificationChannel(channel)
            }
            val notifyBuilder = NotificationCompat.Builder(this, "upload-media")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColorized(true)
                    .setContentTitle("Jalaun App")
                    .setContentText("Error uploading media")
                    .setAutoCancel(false)
                    .setVibrate(null)
                    .setOngoing(false)
            val notification = notifyBuilder.build()
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.color = resources.getColor(R.color.colorPrimary)
            }

            notificationManager!!.notify(uniqueId, notification)
        }
    }
}
