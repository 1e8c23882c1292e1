/*
 * One media item in a Message's list; all-default fields let Firestore construct it, and
 * @Parcelize lets it travel in Bundles.
 */
package com.zallalor.jalaunapp.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MessageMedia(
    val id: String = "",
    val caption: String = "",
    val sentby: User? = User(),
    val groupId: String = "",
    val type: Int = 0
) : Parcelable
