// Stand-in for MediaPicker's VideoPicker: build() opens the stand-in picker screen (PickerActivity)
// for the video files of the chosen extension on the device; the picked path comes back to the
// activity under EXTRA_VIDEO_PATH with VIDEO_PICKER_REQUEST_CODE. The stand-in has no camera, so
// mode and directory are accepted and not used.
package net.alhazmy13.mediapicker.Video

import android.app.Activity
import android.content.Intent
import android.os.Environment
import net.alhazmy13.mediapicker.PickerActivity

class VideoPicker private constructor() {

    enum class Mode { GALLERY }

    enum class Directory { DEFAULT }

    enum class Extension(val value: String) { MP4("mp4") }

    @Suppress("UNUSED_PARAMETER")
    class Builder(private val activity: Activity) {
        private var extension = Extension.MP4

        fun mode(mode: Mode) = this

        fun directory(directory: Directory) = this

        fun extension(extension: Extension) = apply { this.extension = extension }

        fun build() = activity.startActivityForResult(
            Intent(activity, PickerActivity::class.java)
                .putExtra(PickerActivity.EXTRA_FOLDER, Environment.DIRECTORY_MOVIES)
                .putExtra(PickerActivity.EXTRA_EXTENSIONS, arrayOf(extension.value))
                .putExtra(PickerActivity.EXTRA_RESULT, EXTRA_VIDEO_PATH),
            VIDEO_PICKER_REQUEST_CODE
        )
    }

    companion object {
        const val VIDEO_PICKER_REQUEST_CODE = 53213
        const val EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH"
    }
}
