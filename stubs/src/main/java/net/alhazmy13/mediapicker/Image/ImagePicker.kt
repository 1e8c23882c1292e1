// Stand-in for MediaPicker's ImagePicker: build() opens the stand-in picker screen (PickerActivity)
// for the image files on the device; the picked path comes back to the activity under
// EXTRA_IMAGE_PATH with IMAGE_PICKER_REQUEST_CODE. The stand-in has no camera and hands back the
// picked file itself, so mode, compression, online images and debugging are accepted and not used.
package net.alhazmy13.mediapicker.Image

import android.app.Activity
import android.content.Intent
import android.os.Environment
import net.alhazmy13.mediapicker.PickerActivity

class ImagePicker private constructor() {

    enum class Mode { GALLERY, CAMERA_AND_GALLERY }

    enum class ComperesLevel { NONE, MEDIUM }

    @Suppress("UNUSED_PARAMETER")
    class Builder(private val activity: Activity) {
        fun mode(mode: Mode) = this

        fun compressLevel(level: ComperesLevel) = this

        fun allowMultipleImages(allow: Boolean) = this

        fun directory(directory: String) = this

        fun allowOnlineImages(allow: Boolean) = this

        fun enableDebuggingMode(debug: Boolean) = this

        fun build() = activity.startActivityForResult(
            Intent(activity, PickerActivity::class.java)
                .putExtra(PickerActivity.EXTRA_FOLDER, Environment.DIRECTORY_PICTURES)
                .putExtra(PickerActivity.EXTRA_EXTENSIONS, arrayOf("jpg", "jpeg", "png", "gif", "bmp", "webp"))
                .putExtra(PickerActivity.EXTRA_RESULT, EXTRA_IMAGE_PATH),
            IMAGE_PICKER_REQUEST_CODE
        )
    }

    companion object {
        const val IMAGE_PICKER_REQUEST_CODE = 42141
        const val EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH"
    }
}
