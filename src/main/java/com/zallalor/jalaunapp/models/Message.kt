/*
 * Models a chat message stored in Firestore and passed between Android components as a Parcelable;
 * every field has a default, giving Firestore the no-argument constructor it needs.
 */
package com.zallalor.jalaunapp.models

import android.os.Parcelable
import com.google.firebase.firestore.ServerTimestamp
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * When a message is written with a null timestamp, Firestore fills in the server's time.
 */
@Parcelize
data class Message(
    var message: String = "",
    @ServerTimestamp var timestamp: Date? = null,
    var sentby: Sender = Sender(),
    var media: List<MessageMedia>? = null,
    var type: Int = 0,
    var groupId: String = ""
) : Parcelable {

    @Parcelize
    data class Sender(
        var name: String = "",
        var id: String = ""
    ) : Parcelable
}
