/*
 * Holds a group's details, members, admins and latest message, and every property has a default,
 * so a group can be built with no arguments.
 */
package com.zallalor.jalaunapp.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel write and read code from these constructor properties.
 */
@Parcelize
class Group(
    var title: String = "",
    var description: String = "",
    var members: MutableMap<String, User> = HashMap(),
    var image: String = "",
    var admins: Map<String, User> = HashMap(),
    var latestMessage: Message = Message(),
    var featured: Boolean = false,
    var verified: Boolean = false,
    var id: String = ""
) : Parcelable
