package com.zallalor.jalaunapp.models

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One file for UploadMediaService. type 0 is feed media and 1 message media; fileType 0 is an
 * image and 1 a video, whose thumbnail is videoBitmap when the caller already has one.
 */
@Parcelize
data class UploadMedia(
    val id: String,
    val file: Uri,
    val type: Int,
    val fileType: Int,
    val videoBitmap: Bitmap?
) : Parcelable
