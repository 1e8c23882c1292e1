// Stand-in for Firebase Messaging's FirebaseMessagingService: a plain service; an intent that starts
// it (as the push service would) is handed to onMessageReceived as a RemoteMessage, its string
// extras being the data and RemoteMessage.EXTRA_TITLE/EXTRA_BODY the notification.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.extras?.let { extras ->
            val title = extras.getString(RemoteMessage.EXTRA_TITLE)
            val body = extras.getString(RemoteMessage.EXTRA_BODY)
            val data = extras.keySet().filter { it != RemoteMessage.EXTRA_TITLE && it != RemoteMessage.EXTRA_BODY }
                .mapNotNull { key -> extras.getString(key)?.let { key to it } }.toMap()
            onMessageReceived(RemoteMessage(data, if (title != null || body != null) RemoteMessage.Notification(title, body) else null))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
