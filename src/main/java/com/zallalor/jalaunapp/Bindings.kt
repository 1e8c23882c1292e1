/*
 * Data-binding adapters that load an image into an ImageView, either from a direct URL or from a
 * Firebase Storage path through loadImage; an empty string leaves the view untouched.
 */
package com.zallalor.jalaunapp

import android.widget.ImageView

import androidx.databinding.BindingAdapter

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zallalor.jalaunapp.utils.GlideApp

@BindingAdapter("imageUrl")
fun ImageView.setImageUrl(uri: String) {
    if (uri != "") {
        GlideApp.with(context)
            .load(uri)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(this)
    }
}

@BindingAdapter("storageUrl")
fun setImageUrlFromFirebase(view: ImageView, path: String) {
    if (path != "") {
        loadImage(path,view)
    }
}
