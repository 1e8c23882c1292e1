/*
 * Shows the poster for a Place passed in the intent; the menu's download item sends control
 * through sharePoster, which draws the poster layout into a bitmap, writes it as a PNG and opens a
 * share chooser. Both saveBitmap and sharePoster build the file name from basePath, so the share
 * points at the file just written. Each share overwrites the same poster.png.
 */
package com.zallalor.jalaunapp.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.zallalor.jalaunapp.Constants
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.models.Place
import kotlinx.android.synthetic.main.activity_place_poster.*
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class PlacePosterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_poster)
        supportActionBar!!.title = "Create poster"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The caller must put a Place under Constants.PLACE; without it the first property read
        // below throws.
        val place = intent.getParcelableExtra<Place>(Constants.PLACE)

        tvTitle.text = place.title
        tvDesc.text = place.description
        tvAddress.text = "Address: ${place.address}"
        tvLink.text = "Download now from https://app.example"
        tvContact.text = "Contact us at ${place.contactinfo}"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_poster, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.item_poster_download) {
            sharePoster()
        }
        // Every item, the download one included, is still passed on to the superclass.
        return super.onOptionsItemSelected(item)
    }

    fun sharePoster() {
        // The PNG must be written before the share intent points at it. If saving fails, it is
        // logged and reported, and nothing is shared.
        if (!saveBitmap(viewToBitmap(layout_poster))) {
            Toast.makeText(this, "Error saving poster", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(this, "Poster saved in gallery", Toast.LENGTH_SHORT).show()

        val imagePath = "${basePath}poster.png"
        val newFile = File(imagePath)
        val contentUri: Uri

        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/png"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            contentUri = FileProvider.getUriForFile(this, "com.zallalor.jalaunapp.provider", newFile)
            share.putExtra(Intent.EXTRA_STREAM, contentUri)
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newFile))
        }

        startActivity(Intent.createChooser(share, "Share image"))
    }

    fun viewToBitmap(view: View): Bitmap {
        // The bitmap takes the view's current laid-out size. Before layout both sizes are zero,
        // and createBitmap throws.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    fun saveBitmap(bitmap: Bitmap): Boolean {
        try {
            val fileOutputStream = FileOutputStream("${basePath}poster.png")
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            fileOutputStream.close()
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The folder is created again on each read if it is missing. If it cannot be made, saveBitmap
     * fails with FileNotFoundException and returns false. The path ends in a slash, so callers
     * append the file name directly, as in .../JalaunApp/poster.png.
     */
    val basePath: String
        get() {
            val mediaStorageDir = File(Environment.getExternalStorageDirectory().absolutePath + "/JalaunApp")
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs()
            }
            return Environment.getExternalStorageDirectory().absolutePath + "/JalaunApp/"
        }


}
