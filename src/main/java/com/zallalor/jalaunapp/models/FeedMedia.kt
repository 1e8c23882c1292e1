/*
 * Parcelable feed media entry. When the entry is written with a null timestamp, Firestore fills
 * that field with the server's time.
 */
package com.zallalor.jalaunapp.models

import android.os.Parcelable
import com.google.firebase.firestore.ServerTimestamp
import java.util.Date
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FeedMedia(
        val id: String = "",
        val caption: String = "",
        val uploadedby: User? = User(),
        @field:ServerTimestamp val timestamp: Date? = null,
        val type: Int = 0
) : Parcelable
