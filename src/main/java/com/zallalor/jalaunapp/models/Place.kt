/*
 * Defines a Parcelable record for a place, with every field defaulted so an empty instance can be
 * built, which Firestore object mapping needs.
 */
package com.zallalor.jalaunapp.models

import android.os.Parcelable
import com.google.firebase.firestore.ServerTimestamp
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * Parcelize generates the Parcelable code; a null createdAt is filled with the server's write time
 * by Firestore.
 */
@Parcelize
data class Place(var id: String = "",
                 var title:String="",
                 var description:String="",
                 var address:String="",
                 var contactinfo:String="",
                 var timings:String="",
                 var website:String="",
                 var admin:String="",
                 var category:String="",
                 @ServerTimestamp var createdAt: Date? = null,
                 var images: ArrayList<String> = ArrayList()) : Parcelable
