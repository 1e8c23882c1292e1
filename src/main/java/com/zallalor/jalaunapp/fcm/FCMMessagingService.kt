/*
 * Shows a system notification for each incoming Firebase message that carries a notification
 * payload. onMessageReceived pulls the title, body and data map out of the message and passes them
 * to sendNotification. That method makes sure the "message" channel exists, builds the
 * notification and, when data is present, attaches a tap action that opens
 * NotificationHandlerActivity with extras chosen by data["type"]. Every notification is posted
 * under the same id, so a newer one replaces the one already showing.
 */
package com.zallalor.jalaunapp.fcm

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.activities.NotificationHandlerActivity

class FCMMessagingService : FirebaseMessagingService() {

    private var notificationManager: NotificationManager? = null
    /**
     * The fixed id passed to notify(); because it never changes, only one notification from this
     * service is visible at a time.
     */
    private var uniqueId = 45373734

    @SuppressLint("WrongThread")
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // Data-only messages, which have no notification payload, are ignored here and produce
        // nothing on screen.
        if (remoteMessage!!.notification != null) {
            Log.e(TAG, "Message received")

            if (remoteMessage.notification!!.body != null)
                Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body!!)

            sendNotification(remoteMessage.notification!!.title, remoteMessage.notification!!.body, remoteMessage.data)
        }
    }

    private fun sendNotification(title: String?, body: String?, data: Map<String, String>?) {
        // The manager is fetched again on every call and stored in the field, which is only read
        // within this same call.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                // On API 26+ a notification is only shown if its channel exists, and this id must
                // match the "message" id given to the builder below.
                val mChannel = NotificationChannel("message", "Channel Name", importance)
                notificationManager!!.createNotificationChannel(mChannel)
            }
            val notificationBuilder = NotificationCompat.Builder(this, "message")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColorized(true)
                    .setAutoCancel(false)
                    .setVibrate(null)

            if (body != null)
                notificationBuilder.setContentText(body)

            // A missing title falls back to the app name, while a missing body just leaves the
            // content text unset.
            if (title != null) {
                notificationBuilder.setContentTitle(title)
            } else {
                notificationBuilder.setContentTitle("JalaunApp")
            }

            if (data != null) {
                val intent = Intent(this, NotificationHandlerActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("type", data["type"])
                // The extras depend on the type. For example, {type=place_message, placeId=p1,
                // userId=u1} gives extras type, PLACE_ID=p1 and USER_ID=u1. An unknown or missing
                // type carries only the "type" extra.
                when (data["type"]) {
                    "group_message" -> {
                        intent.putExtra(Constants.GROUP_ID, data["groupId"])
                    }
                    "place_message" -> {
                        val placeId = data["placeId"]
                        val placeUserId = data["userId"]
                        intent.putExtra(Constants.PLACE_ID, placeId)
                        intent.putExtra(Constants.USER_ID, placeUserId)
                    }
                    "news_message" -> {
                        intent.putExtra(Constants.NEWS_ID, data["newsId"])
                    }
                }
                // The request code is always 0, so FLAG_UPDATE_CURRENT makes this pending intent
                // overwrite the extras of the previous one. FLAG_ONE_SHOT lets it fire only once.
                val pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

                notificationBuilder.setContentIntent(pendingIntent)
            }

            val notification = notificationBuilder.build()
            // The flag is set on the built notification, after setAutoCancel(false), so tapping
            // the notification still dismisses it.
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                notification.color = resources.getColor(R.color.colorPrimary)

            notificationManager!!.notify(uniqueId, notification)

        }
    }

    companion object {
        private val TAG = "FirebaseMessagingServce"
    }
}
