// Stand-in for MediaPicker's picking screens: lists the files of the asked extensions in the device's
// Pictures (or Movies) folder and on its external storage, newest first, and hands the tapped file's
// absolute path back as a one-element list. Back leaves with RESULT_CANCELED.
package net.alhazmy13.mediapicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

class PickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val folder = intent.getStringExtra(EXTRA_FOLDER)
        val extensions = intent.getStringArrayExtra(EXTRA_EXTENSIONS)!!.toSet()
        val what = if (folder == Environment.DIRECTORY_MOVIES) "video" else "image"
        title = "Pick a $what"

        val roots = listOf(Environment.getExternalStoragePublicDirectory(folder), Environment.getExternalStorageDirectory())
        val files = roots.flatMap { root ->
            root.walkTopDown().maxDepth(MAX_DEPTH)
                .filter { it.isFile && it.extension.lowercase() in extensions }.toList()
        }.distinct().sortedByDescending { it.lastModified() }.map { it.absolutePath }

        val list = ListView(this).apply {
            id = LIST
            adapter = ArrayAdapter(this@PickerActivity, android.R.layout.simple_list_item_1, files)
            setOnItemClickListener { _, _, position, _ ->
                setResult(RESULT_OK, Intent().putExtra(intent.getStringExtra(EXTRA_RESULT), arrayListOf(files[position])))
                finish()
            }
        }
        val empty = TextView(this).apply { text = "No ${what}s found" }
        list.emptyView = empty
        setContentView(FrameLayout(this).apply {
            addView(list)
            addView(empty)
        })
    }

    companion object {
        /** View id of the list of files. */
        const val LIST = 1
        internal const val EXTRA_FOLDER = "folder"
        internal const val EXTRA_EXTENSIONS = "extensions"
        internal const val EXTRA_RESULT = "result"
        private const val MAX_DEPTH = 6
    }
}
