package com.zallalor.jalaunapp.fcm

import com.google.firebase.iid.FirebaseInstanceIdService
import com.zallalor.jalaunapp.userid

class FCMInstanceIDService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        if (userid() != null && userid() != "")
            // The token document is keyed by userid(), so it is only uploaded when userid() is
            // non-null and non-empty.
            FcmUtils.sendRegistrationToServer(this)
    }
}
