/*
 * Collects a news item from a form and stores it in Firestore, with up to three pictures chosen
 * through numbered slots. Tapping a slot stores its number in currentIndex and opens the picker;
 * onActivityResult then files the returned path into images and slots and previews it. On submit
 * the fields are validated and the document is written. Only after that write succeeds are the
 * picked files uploaded to storage and the detail screen opened.
 */
package com.zallalor.jalaunapp.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.models.News
import com.zallalor.jalaunapp.setImageUrl
import com.zallalor.jalaunapp.user
import com.zallalor.jalaunapp.userid
import com.zallalor.jalaunapp.utils.Utils
import kotlinx.android.synthetic.main.activity_add_news.*
import net.alhazmy13.mediapicker.Image.ImagePicker
import java.io.File
import java.util.Date

class AddNewsActivity : AppCompatActivity() {

    /**
     * Picked file paths in the order slots were first filled, not in slot order, and a path's
     * position sets its media name. Picking slot 3 then slot 1 gives [p3, p1], so p3 becomes
     * image_1.png. Stays null until the first pick.
     */
    var images: ArrayList<String>? = null
    /**
     * Slot awaiting a picker result: pickImage writes it before the picker opens, and
     * onActivityResult reads it when the result comes back.
     */
    var currentIndex = 1
    // The path picked for each slot, so a slot picked again replaces its earlier picture.
    var slots = HashMap<Int, String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_news)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        ivImage1.setOnClickListener { pickImage(1) }
        ivImage2.setOnClickListener { pickImage(2) }
        ivImage3.setOnClickListener { pickImage(3) }

        // Runs on any change in the group; the source field shows only while the Yes button is
        // checked.
        rgSource.setOnCheckedChangeListener { _, _ ->
            val yesButton = rgSource.findViewById<RadioButton>(R.id.rbYes)
            if (yesButton.isChecked) {
                etNewsSource.visibility = View.VISIBLE
            } else {
                etNewsSource.visibility = View.GONE
            }
        }

        btnAdd.setOnClickListener {

            // Both fields are checked before deciding, so each empty field gets its own error at
            // once.
            var valid = true

            if (etNewsTitle.text.toString().isEmpty()) {
                etNewsTitle.error = "Title must not be empty"
                valid = false
            }
            if (etNewsDescription.text.toString().isEmpty()) {
                etNewsDescription.error = "Description must not be empty"
                valid = false
            }

            if (valid) {
                val news = News()
                // document() with no path gives a reference with a fresh id before anything is
                // written, so that id can go into the news object and the storage folder.
                val newsDoc = datastore().collection("news").document()
                news.id = newsDoc.id
                news.title = etNewsTitle.text.toString()
                news.description = etNewsDescription.text.toString()
                // Needs a signed-in user with a name; a null name or user id makes the `!!` throw.
                news.author = News.Author(user(this).name!!, userid()!!)
                news.createdAt = Date()
                news.source =
                    News.NewsSource(rbYes.isChecked, etNewsSource.text.toString())


                images?.let {
                    if (it.size != 0)
                        for (imageInt in it) {
                            // Names follow list position: images [a, b] give image_1.png and
                            // image_2.png.
                            news.media.add("image_${it.indexOf(imageInt) + 1}.png")
                        }
                }

                val pd = ProgressDialog(this)
                pd.setMessage("Submitting news...")
                pd.show()

                newsDoc.set(news)
                    .addOnSuccessListener {
                        pd.dismiss()
                        Toast.makeText(this, "Thank you for submitting news", Toast.LENGTH_SHORT)
                            .show()
                        // Uploads start only after the document is saved. Each media name's list
                        // position picks the same entry of images, so image_2.png takes images[1].
                        // The detail screen opens without waiting for these uploads.
                        for (name in news.media) {
                            val storageRef = FirebaseStorage.getInstance()
                                .getReference("newsMedia/${newsDoc.id}/" + name)
                            storageRef.putFile(Uri.fromFile(File(images!![news.media.indexOf(name)])))
                        }
                        startActivity(
                            Intent(
                                this,
                                NewsDetailActivity::class.java
                            ).putExtra(Constants.NEWS, news)
                        )
                    }.addOnFailureListener {
                        pd.dismiss()
                        Toast.makeText(this, "Error submitting news", Toast.LENGTH_SHORT).show()
                    }
            }

        }
    }

    /**
     * Remembers the slot, then opens the picker with camera and gallery for a single picture; the
     * chosen path comes back through onActivityResult.
     */
    private fun pickImage(index: Int) {

        currentIndex = index

        ImagePicker.Builder(this)
            .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
            .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
            .allowMultipleImages(false)
            .directory(Utils.uploadsFolder)
            .allowOnlineImages(true)
            .build()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Multiple selection is off, so only the first returned path is used.
            val mPaths = data!!.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH) as List<String>

            if (images == null) {
                images = arrayListOf()
            }
            // A new slot's pick is appended; a slot picked again keeps its position with the new
            // picture.
            val replaced = slots.put(currentIndex, mPaths[0])
            if (replaced != null) images!![images!!.indexOf(replaced)] = mPaths[0] else images!!.add(mPaths[0])


            // Shows the new picture in the view of the slot that was tapped.
            when (currentIndex) {
                1 -> {
                    findViewById<ImageView>(R.id.ivImage1).setImageUrl(mPaths[0])
                }

                2 -> {
                    findViewById<ImageView>(R.id.ivImage2).setImageUrl(mPaths[0])
                }

                3 -> {
                    findViewById<ImageView>(R.id.ivImage3).setImageUrl(mPaths[0])
                }
            }

        }
    }
}
