/*
 * Parcelable ad record in which every property has a default, so Kotlin also generates a
 * no-argument constructor. Meta is parcelled as part of it.
 */
package com.zallalor.jalaunapp.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AdInfo(
        val id: String = "",
        val type: Int = 0,
        val title: String = "",
        val subtitle: String = "",
        val image: String = "",
        val description: String = "",
        val status: String = "",
        val meta: Meta = Meta(),
        val views: Long = 0,
        val clicks: Long = 0
) : Parcelable {

    /**
     * Location and group list nested inside each ad.
     */
    @Parcelize
    data class Meta(
            val location: String = "",
            val groups: MutableList<String> = mutableListOf()
    ) : Parcelable
}
