/*
 * Parcelable title-and-link pair, defaulted so it can be built empty.
 */
package com.zallalor.jalaunapp.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Share(
        var title: String = "",
        var link: String = ""
) : Parcelable
