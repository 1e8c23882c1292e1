/*
 * Top-level helpers shared by activities and fragments: Firebase shortcuts for Firestore, the
 * signed-in user and Storage-backed image loading, plus fragment navigation, RecyclerView click
 * and layout hooks, and a loading overlay. The fragment helpers check isUIActive first, so calls
 * made after the fragment leaves its host return without touching views. The loading helpers
 * expect the current layout to contain views with the ids progressView, progressBar and tvStatus.
 */
package com.zallalor.jalaunapp

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.models.User
import com.zallalor.jalaunapp.utils.GlideApp
import com.zallalor.jalaunapp.utils.RecyclerItemClickListener

fun AppCompatActivity.showSnackbar(text:String){
    val contentView = findViewById<View>(android.R.id.content)
    Snackbar.make(contentView,text, Snackbar.LENGTH_SHORT).show()
}

fun datastore(): FirebaseFirestore {
    return FirebaseFirestore.getInstance()
}

fun userid(): String? {
    return FirebaseAuth.getInstance().currentUser?.uid
}

/**
 * The fragment's class name serves as both back-stack entry name and tag. If that entry is on the
 * back stack, it pops back to it (flag 0 keeps the entry itself). Otherwise it commits a new
 * transaction only when no fragment with that tag exists, so asking for a screen that is already
 * shown does nothing.
 */
fun Fragment.navigateTo(fragment: Fragment) {
    if (!isUIActive()) {
        return
    }
    val name: String = fragment.javaClass.name
    val fragmentManager = activity!!.supportFragmentManager
    if (!fragmentManager.popBackStackImmediate(name, 0)) {
        val existingFragment = fragmentManager.findFragmentByTag(name)
        if (existingFragment == null) {
            fragmentManager.beginTransaction()
                .replace(R.id.container, fragment, name)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(name)
                .commit()
        }
    }
}

fun RecyclerView.addOnItemClick(listener: RecyclerItemClickListener.OnClickListener) {
    addOnChildAttachStateChangeListener(RecyclerItemClickListener(this, listener))
}

fun RecyclerView.addOnLongItemClick(listener:RecyclerItemClickListener.OnLongClickListener) {
    addOnChildAttachStateChangeListener(RecyclerItemClickListener(this, longClickListener = listener))
}

/**
 * Calls listener once, after the next global layout pass, then unregisters itself so later layouts
 * do not run it again.
 */
fun RecyclerView.addReadyCallback(listener: () -> Unit) {
    viewTreeObserver
        .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                listener()
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
}

/**
 * Unlike navigateTo, this adds no back-stack entry and no tag, so Back does not return to the
 * replaced fragment.
 */
fun AppCompatActivity.replaceFragment(fragment: Fragment){
    supportFragmentManager
        .beginTransaction()
        .replace(R.id.container, fragment)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .commit()
}

fun AppCompatActivity.showLoading(text: String) {
    findViewById<LinearLayout>(R.id.progressView).visibility = View.VISIBLE
    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tvStatus).text = text
}

fun AppCompatActivity.hideLoading() {
    findViewById<LinearLayout>(R.id.progressView).visibility = View.GONE
    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
}

fun Fragment.showLoading(text: String) {
    if (!isUIActive()) {
        return
    }
    view!!.findViewById<LinearLayout>(R.id.progressView).visibility = View.VISIBLE
    view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    view!!.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
    view!!.findViewById<TextView>(R.id.tvStatus).text = text
}

fun Fragment.hideLoading() {
    if (!isUIActive()) {
        return
    }
    view!!.findViewById<LinearLayout>(R.id.progressView).visibility = View.GONE
    view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    view!!.findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
}


/**
 * True only while the fragment is attached to its host and is neither being detached nor removed.
 */
fun Fragment.isUIActive(): Boolean {
    return isAdded && !isDetached && !isRemoving
}

fun MaterialCardView.color(color: Int){
    setCardBackgroundColor(context.resources.getColor(color))
}

fun defaultPrefs(context: Context): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(context)
}

/**
 * Builds the User from the current Firebase uid and phone number and the name saved in default
 * preferences, using an empty string when no name is stored; the !! calls throw unless a user with
 * a phone number is signed in.
 */
fun user(context:Context) : User{
    return User(
        userid()!!,
        FirebaseAuth.getInstance().currentUser!!.phoneNumber!!,
        defaultPrefs(context).getString(Constants.USER_NAME,"")
    )
}

/**
 * For example, id abc gives profileImages/abc/profile.png.
 */
fun profileImagePath(id:String) = "profileImages/$id/profile.png"

/**
 * Glide loads directly from the Storage reference, shows bg_image until the image arrives, and
 * caches it on disk.
 */
fun loadImage(path: String, iv: ImageView) {
    GlideApp.with(iv.context)
        .load(FirebaseStorage.getInstance().getReference(path))
        .placeholder(R.drawable.bg_image)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(iv)
}

/**
 * Checks only the map keys, so the id must be the key under which the user was stored.
 */
fun Map<String,User>.containsUser(id: String): Boolean {
    return keys.contains(id)
}

fun AppCompatActivity.makeToast(msg:String){
    Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
}
