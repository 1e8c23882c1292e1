/*
 * Saves the device's current Firebase Instance ID token under the signed-in user's id in the
 * "notificationTokens" collection.
 */
package com.zallalor.jalaunapp.fcm

import android.content.Context

import com.google.firebase.iid.FirebaseInstanceId
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.models.NotificationToken
import com.zallalor.jalaunapp.userid

object FcmUtils {

    /**
     * Both userid() and the token are forced non-null, so calling this before sign-in or before a
     * token exists throws.
     */
    fun sendRegistrationToServer(context: Context) {
        val id = FirebaseInstanceId.getInstance()
        val token = id.token
        datastore().collection("notificationTokens")
                .document(userid()!!)
                .set(NotificationToken(token!!))
    }
}
