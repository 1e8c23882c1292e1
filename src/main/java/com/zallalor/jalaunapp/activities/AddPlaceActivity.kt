/*
 * A form for creating a place. The title fills a lowercase, space-free slug in the website field,
 * and that field drives a preview line. The category comes from a single-choice dialog, and five
 * image views each open a picker whose result is recorded per slot in images. On Add, every field
 * is checked and a Place is built with the slug as its id. Firestore is then read for that id and
 * written only when the id is absent. After a successful write, each picked file is uploaded under
 * placeImages/<id>/ and the detail screen opens. currentIndex carries the slot from pickImage to
 * onActivityResult, so a result belongs to the most recent pick.
 */
package com.zallalor.jalaunapp.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.models.Place
import com.zallalor.jalaunapp.setImageUrl
import com.zallalor.jalaunapp.userid
import com.zallalor.jalaunapp.utils.Utils
import java.io.File
import kotlinx.android.synthetic.main.activity_add_place.*
import net.alhazmy13.mediapicker.Image.ImagePicker

class AddPlaceActivity : AppCompatActivity() {

    /**
     * The slot (1 to 5) whose picker was opened last. pickImage sets it, and onActivityResult
     * reads it to choose the view and the slots entry for the result.
     */
    var currentIndex = 1
    /**
     * Picked file paths in the order they were first picked, null until the first pick. A path's
     * position here gives its upload name, so the first path picked becomes image_1.png whichever
     * slot it was picked for.
     */
    var images: ArrayList<String>? = null
    /**
     * The path picked for each slot, so a slot picked again replaces its earlier picture.
     */
    var slots = HashMap<Int, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_place)

        // Keeps the keyboard hidden when the screen opens.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )

        etTitle.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every title edit rewrites the website field, for example "Red Fort" gives
                // "redfort". Any hand edit of the website is lost on the next title change.
                etWebsite.setText(etTitle.text.toString().replace(" ","").toLowerCase())
            }

        })

        etWebsite.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The preview shows only while the field has text and is rebuilt from the field's
                // current text on each change.
                if (s == null || s.isEmpty()) {
                    tvWebsiteUrl.visibility = View.GONE
                } else {
                    tvWebsiteUrl.visibility = View.VISIBLE
                    tvWebsiteUrl.text = "Your website url will be \nhttps://places.example/${etWebsite.text}"
                }
            }

        })

        // TYPE_NULL keeps the keyboard from opening, so the field is filled only from the dialog.
        etCategory.inputType = InputType.TYPE_NULL

        // Both the click listener and the focus listener open the dialog, so it appears whether a
        // tap gives the field focus or lands on an already focused field.
        etCategory.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                showCategoryDialog()
            }

        })

        etCategory.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    showCategoryDialog()
                }
            }

        }

        // Each image view passes its own slot number, 1 to 5, to pickImage.
        ivImage1.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                pickImage(1)
            }

        })

        ivImage2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                pickImage(2)
            }

        })

        ivImage3.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                pickImage(3)
            }

        })

        ivImage4.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                pickImage(4)
            }

        })

        ivImage5.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                pickImage(5)
            }

        })

        btnAdd.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Every check runs instead of stopping at the first, so all bad fields show their
                // errors together. An empty website fails both of its checks, and the length
                // message, set last, is the one shown.
                var isCorrect = true

                if (etTitle.text.toString().isEmpty()) {
                    etTitle.error = "Title must not be empty"
                    isCorrect = false
                }

                if (etDesc.text.toString().isEmpty()) {
                    etDesc.error = "Description must not be empty"
                    isCorrect = false
                }

                if (etAddress.text.toString().isEmpty()) {
                    etAddress.error = "Address must not be empty"
                    isCorrect = false
                }

                if (etWebsite.text.toString().isEmpty()) {
                    etWebsite.error = "Website url must not be empty"
                    isCorrect = false
                }

                if (etWebsite.text.toString().length < 3) {
                    etWebsite.error = "Website url must be minimum of 3 characters"
                    isCorrect = false
                }

                if (isCorrect) {
                    val place = Place()
                    place.address = etAddress.text.toString()
                    // The slug is the document id; a slug already taken by a stored place is
                    // refused below, so that place is kept.
                    place.id = etWebsite.text.toString()
                    place.contactinfo = etContact.text.toString()
                    place.description = etDesc.text.toString()
                    place.title = etTitle.text.toString()
                    place.timings = etTimings.text.toString()
                    place.website = "https://places.example/${etWebsite.text}"
                    // The !! throws if userid() returns null.
                    place.admin = userid()!!
                    place.category = etCategory.text.toString()

                    // Names follow positions in images, so three picked paths give image_1.png,
                    // image_2.png and image_3.png.
                    if (!images.isNullOrEmpty()) {
                        for (s in images!!) {
                            place.images.add("image_${images!!.indexOf(s) + 1}.png")
                        }
                    }

                    // The dialog stays up until the success or failure listener dismisses it.
                    val dialog = ProgressDialog(this@AddPlaceActivity)
                    dialog.setMessage("Adding new place...")
                    dialog.show()

                    // The write runs only after the read. Throwing inside continueWithTask fails
                    // the whole chain, so a taken id reaches the failure listener and set is never
                    // called. If the read itself failed, task.result throws and the chain fails
                    // the same way.
                    datastore()
                        .collection("places")
                        .document(place.id)
                        .get()
                        .continueWithTask { task ->
                            if (task.result!!.exists()) {
                                etWebsite.error = "This website url is already taken"
                                throw IllegalStateException("places/${place.id} exists")
                            }
                            datastore().collection("places").document(place.id).set(place)
                        }
                        .addOnSuccessListener {
                            dialog.dismiss()
                            Toast.makeText(this@AddPlaceActivity, "Thank you for adding new place", Toast.LENGTH_SHORT).show()

                            // Uploads start only after the Firestore write succeeds and are not
                            // awaited. Each name's position in place.images selects the file at
                            // the same position in images.
                            for (s in place.images) {
                                FirebaseStorage.getInstance()
                                    .getReference("placeImages/${place.id}/$s")
                                    .putFile(Uri.fromFile(File(images!![place.images.indexOf(s)])))
                            }

                            // The Place built here is passed to the detail screen under
                            // Constants.PLACE.
                            startActivity(Intent(this@AddPlaceActivity, PlaceDetailActivity::class.java)
                                .putExtra(Constants.PLACE, place))

                        }
                        .addOnFailureListener {
                            dialog.dismiss()
                            Toast.makeText(this@AddPlaceActivity, "Error adding place", Toast.LENGTH_SHORT).show()
                        }
                }
            }

        })
    }

    /**
     * Lists the keys of Utils.placeCategories with nothing preselected (-1). The chosen item's
     * text is written into the category field.
     */
    private fun showCategoryDialog() {
        MaterialDialog.Builder(this)
            .title("Category")
            .content("Select Other if your place doesn't fit in any of the listed categories")
            .items(Utils.placeCategories.keys)
            .itemsCallbackSingleChoice(-1,object : MaterialDialog.ListCallbackSingleChoice{
                override fun onSelection(
                    dialog: MaterialDialog?,
                    itemView: View?,
                    which: Int,
                    text: CharSequence?
                ): Boolean {
                    etCategory.setText(text)
                    return true
                }
            })
            .show()
    }

    /**
     * Records the slot, then opens the picker for a single image from the camera or gallery, saved
     * into Utils.uploadsFolder. The chosen path comes back through onActivityResult under
     * IMAGE_PICKER_REQUEST_CODE.
     */
    private fun pickImage(index: Int) {
        currentIndex = index

        ImagePicker.Builder(this)
            .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
            .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
            .allowMultipleImages(false)
            .allowOnlineImages(true)
            .directory(Utils.uploadsFolder)
            .enableDebuggingMode(true)
            .build()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes and cancelled picks are ignored. The extra is read as a list of path
        // strings.
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val mPath = data!!.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH) as List<String>

            // The list is created on the first successful pick.
            if (images == null) {
                images = arrayListOf()
            }

            // Only the first path is used, since the picker allows a single image. A slot picked
            // again keeps its position in images with the new picture.
            val replaced = slots.put(currentIndex, mPath[0])
            if (replaced != null) images!![images!!.indexOf(replaced)] = mPath[0] else images!!.add(mPath[0])

            // Shows the picked file in the image view of the slot that opened the picker.
            when (currentIndex) {
                1 -> ivImage1.setImageUrl(mPath[0])
                2 -> ivImage2.setImageUrl(mPath[0])
                3 -> ivImage3.setImageUrl(mPath[0])
                4 -> ivImage4.setImageUrl(mPath[0])
                5 -> ivImage5.setImageUrl(mPath[0])
            }
        }
    }
}
