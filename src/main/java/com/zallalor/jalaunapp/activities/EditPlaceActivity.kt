/*
 * Lets a user edit an existing place passed in through the launching intent. Text fields are
 * prefilled from the place, the category comes from a single-choice dialog, and five image slots
 * show the stored images. Tapping a slot records it in currentIndex and opens the image picker;
 * onActivityResult then keeps the picked local path in images under that slot and adds the slot's
 * file name to place.images. On save, required fields are checked and the place document is
 * written. Only after that write succeeds are changed images uploaded and the activity finished
 * with the place as its result.
 */
package com.zallalor.jalaunapp.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.storage.FirebaseStorage
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.datastore
import com.zallalor.jalaunapp.loadImage
import com.zallalor.jalaunapp.models.Place
import com.zallalor.jalaunapp.setImageUrl
import com.zallalor.jalaunapp.utils.Utils
import kotlinx.android.synthetic.main.activity_edit_place.*
import net.alhazmy13.mediapicker.Image.ImagePicker
import java.io.File

class EditPlaceActivity : AppCompatActivity() {

    /**
     * Set in onCreate from the intent extra; every method reads or changes this same object, so
     * slot names added in onActivityResult end up in the saved document.
     */
    lateinit var place: Place
    /**
     * Slot number to local file path, holding only slots picked during this session; picking a
     * slot again overwrites its path, so only the last pick for that slot is uploaded.
     */
    var images = HashMap<Int, String>()
    /**
     * Becomes true on the first successful pick and is never reset; it gates the upload loop after
     * saving.
     */
    var imagesChanged = false

    // Image slot (1-5) the picker result belongs to
    var currentIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_place)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Precondition: the activity is started with a Place under Constants.PLACE.
        place = intent.getParcelableExtra(Constants.PLACE)

        ivImage1.setOnClickListener {
            pickImage(1)
        }
        ivImage2.setOnClickListener {
            pickImage(2)
        }
        ivImage3.setOnClickListener {
            pickImage(3)
        }
        ivImage4.setOnClickListener {
            pickImage(4)
        }
        ivImage5.setOnClickListener {
            pickImage(5)
        }


        etTitle.setText(SpannableStringBuilder(place.title))
        etDesc.setText(SpannableStringBuilder(place.description))
        etTimings.setText(SpannableStringBuilder(place.timings))
        etContact.setText(SpannableStringBuilder(place.contactinfo))
        etAddress.setText(SpannableStringBuilder(place.address))
        etCategory.setText(SpannableStringBuilder(place.category))

        // Category is chosen from a dialog, not typed
        etCategory.inputType = InputType.TYPE_NULL

        etCategory.setOnClickListener {
            showCategoryDialog()
        }
        // The focus listener opens the dialog when the field gains focus, alongside the click
        // listener.
        etCategory.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showCategoryDialog()
            }
        }
        // Names that don't parse to 1-5 are skipped: "image_3.png" gives 3 and fills ivImage3,
        // while "cover.jpg" has neither delimiter, so both substring calls return it unchanged,
        // toIntOrNull gives null and no branch runs.
        place.images.forEach {
            // The slot is the number in the entry's file name (image_<slot>.png), whatever its
            // position in place.images.
            when (it.substringAfter("image_").substringBefore(".png").toIntOrNull()) {
                1 -> loadImage("placeImages/${place.id}/$it", ivImage1)
                2 -> loadImage("placeImages/${place.id}/$it", ivImage2)
                3 -> loadImage("placeImages/${place.id}/$it", ivImage3)
                4 -> loadImage("placeImages/${place.id}/$it", ivImage4)
                5 -> loadImage("placeImages/${place.id}/$it", ivImage5)
            }
        }
        // All three checks run before deciding, so every empty required field shows its error at
        // once; contact, timings and category may be left empty.
        btnAdd.setOnClickListener {
            var valid = true
            if (etTitle.text.toString().isEmpty()) {
                etTitle.error = "Title must not be empty"
                valid = false
            }
            if (etDesc.text.toString().isEmpty()) {
                etDesc.error = "Description must not be empty"
                valid = false
            }
            if (etAddress.text.toString().isEmpty()) {
                etAddress.error = "Address must not be empty"
                valid = false
            }
            if (valid) {
                // Form values are copied into place only after validation passes.
                place.apply {
                    address = etAddress.text.toString()
                    contactinfo = etContact.text.toString()
                    description = etDesc.text.toString()
                    title = etTitle.text.toString()
                    timings = etTimings.text.toString()
                    category = etCategory.text.toString()
                }
                val dialog = ProgressDialog(this)
                dialog.setMessage("Adding new place...")
                dialog.show()
                // set writes the whole object as the document named place.id, including any slot
                // names added to place.images.
                datastore().collection("places")
                        .document(place.id)
                        .set(place)
                        .addOnSuccessListener {
                            dialog.dismiss()
                            Toast.makeText(this, "Details updated", Toast.LENGTH_SHORT).show()

                            if (imagesChanged) {
                                // Each picked slot is uploaded to
                                // placeImages/<id>/image_<slot>.png, the same path onCreate loads
                                // from, so a new upload for a slot takes the place of the file
                                // stored there.
                                images.keys.forEach {

                                    val ref = FirebaseStorage.getInstance().getReference("placeImages/${place.id}/image_$it.png")
                                    // The key comes from images.keys, so the lookup finds a path.
                                    val file = File(images[it]!!)
                                    ref.putFile(Uri.fromFile(file))
                                }
                            }
                            // The caller gets the edited place back.
                            val resultIntent = Intent().putExtra(Constants.PLACE, place)
                            setResult(Activity.RESULT_OK, resultIntent)
                            finish()
                        }
                        .addOnFailureListener {
                            // The activity stays open with the edits still in the fields; place
                            // already holds the new values.
                            dialog.dismiss()
                            Toast.makeText(this, "Error updating details", Toast.LENGTH_SHORT).show()
                        }
            }
        }
    }

    private fun showCategoryDialog() {
        MaterialDialog.Builder(this)
                .title("Category")
                .content("Select Other if your place doesn't fit in any of the listed categories")
                .items(Utils.placeCategories.keys)
                .itemsCallbackSingleChoice(Utils.placeCategories.keys.indexOf(etCategory.text.toString())) { _, _, _, text ->
                    etCategory.setText(SpannableStringBuilder(text))
                    true
                }
                .show()
    }

    /**
     * The picker result doesn't say which slot asked for it, so the slot is stored in currentIndex
     * before launching and read back in onActivityResult.
     */
    private fun pickImage(i: Int) {
        currentIndex = i
        ImagePicker.Builder(this)
                .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                .directory(Utils.uploadsFolder)
                .allowMultipleImages(false)
                .allowOnlineImages(true)
                .build()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // Precondition: a RESULT_OK reply from the picker carries data with the path list.
            val mPaths = data!!.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH) as List<String>

            imagesChanged = true

            when (currentIndex) {
                1 -> {
                    images[1] = mPaths[0]
                    ivImage1.setImageUrl(mPaths[0])
                    // Removing before adding keeps each slot name in place.images only once;
                    // [image_1.png, image_2.png] becomes [image_2.png, image_1.png] after
                    // re-picking slot 1, and onCreate matches slots by name, not by position.
                    place.images.remove("image_1.png")
                    place.images.add("image_1.png")
                }
                2 -> {
                    images[2] = mPaths[0]
                    ivImage2.setImageUrl(mPaths[0])
                    place.images.remove("image_2.png")
                    place.images.add("image_2.png")
                }
                3 -> {
                    images[3] = mPaths[0]
                    ivImage3.setImageUrl(mPaths[0])
                    place.images.remove("image_3.png")
                    place.images.add("image_3.png")
                }
                4 -> {
                    images[4] = mPaths[0]
                    ivImage4.setImageUrl(mPaths[0])
                    place.images.remove("image_4.png")
                    place.images.add("image_4.png")
                }
                5 -> {
                    images[5] = mPaths[0]
                    ivImage5.setImageUrl(mPaths[0])
                    place.images.remove("image_5.png")
                    place.images.add("image_5.png")
                }
            }

        }
    }
}
