package com.zallalor.jalaunapp.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Stored at users/{uid} and kept in groups keyed by uid. Defaults give Firestore its no-argument
 * constructor; name is null until the profile is filled in.
 */
@Parcelize
data class User(
    var uid: String = "",
    var number: String? = "",
    var name: String? = ""
) : Parcelable
