/*
 * Models a Parcelable news item with nested author and source records; every parameter has a
 * default, giving the no-argument constructor Firestore needs for mapping.
 */
package com.zallalor.jalaunapp.models

import android.os.Parcelable
import com.google.firebase.firestore.ServerTimestamp
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A null createdAt is filled with the server's timestamp when Firestore writes it.
 */
@Parcelize
data class News(
    var id: String = "",
    var title: String = "",
    var description: String = "",
    var author: Author = Author(),
    var source: NewsSource = NewsSource(),
    var media: ArrayList<String> = ArrayList(),
    @ServerTimestamp
    var createdAt: Date? = null
) : Parcelable {


    @Parcelize
    data class Author(var name: String = "", var id: String = "") : Parcelable

    @Parcelize
    data class NewsSource(val sourced: Boolean = false, val source: String = "") : Parcelable
}
