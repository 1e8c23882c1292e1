// Stand-in for Firebase Messaging's RemoteMessage: a push's data and its optional notification.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {

    class Notification(val title: String?, val body: String?)

    companion object {
        /** Intent extras that FirebaseMessagingService reads as the notification; all others are data. */
        const val EXTRA_TITLE = "notification.title"
        const val EXTRA_BODY = "notification.body"
    }
}
