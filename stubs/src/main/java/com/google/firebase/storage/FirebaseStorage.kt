// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage): FirebaseStorage,
// StorageReference and StorageMetadata. The server lives in this process: each object is a file
// under a folder, the system property firebase.storage.dir or else "firebase-storage" in the app's
// files folder, and its content type is kept beside it in "<name>.contentType". Results arrive on
// the main thread after the call returns; a missing object fails its task. Like the backend, each
// stored picture (an image/ content type) gets a copy scaled to fit 200x200 beside it, named
// "thumb_<name>", unless its own name begins with "thumb_".
package com.google.firebase.storage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.later
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.URLConnection
import java.util.WeakHashMap

class FirebaseStorage private constructor(internal val root: File) {

    fun getReference(location: String) = StorageReference(this, location.trim('/'))

    companion object {
        private val instances = WeakHashMap<Context, FirebaseStorage>()

        fun getInstance(): FirebaseStorage = instances.getOrPut(FirebaseApp.context) {
            FirebaseStorage(System.getProperty("firebase.storage.dir")?.let(::File)
                ?: File(FirebaseApp.context.filesDir, "firebase-storage"))
        }
    }
}

class StorageMetadata private constructor(internal val contentType: String?) {
    class Builder {
        private var contentType: String? = null

        fun setContentType(contentType: String?) = apply { this.contentType = contentType }

        fun build() = StorageMetadata(contentType)
    }
}

class StorageReference internal constructor(storage: FirebaseStorage, internal val path: String) {
    internal val file = File(storage.root, path)

    // Without metadata the type comes from the content provider or the file name, as the service guesses it.
    fun putFile(uri: Uri) = UploadTask(this) {
        val resolver = FirebaseApp.context.contentResolver
        resolver.openInputStream(uri)!!.use { it.readBytes() } to
                (resolver.getType(uri) ?: URLConnection.guessContentTypeFromName(uri.path))
    }

    fun putStream(stream: InputStream, metadata: StorageMetadata) =
        UploadTask(this) { stream.use { it.readBytes() } to metadata.contentType }

    fun putBytes(bytes: ByteArray) = UploadTask(this) { bytes to null }

    fun getFile(destinationFile: File) = FileDownloadTask { stored().copyTo(destinationFile, true) }

    val downloadUrl: Task<Uri> get() = later { Uri.fromFile(stored()) }

    private fun stored() = file.takeIf { it.isFile } ?: throw FileNotFoundException("Object does not exist at location: $path")

    internal fun store(bytes: ByteArray, contentType: String?, progress: (Long) -> Unit) {
        file.parentFile!!.mkdirs()
        file.outputStream().use { out ->
            var done = 0
            do {
                val n = minOf(64 * 1024, bytes.size - done)
                out.write(bytes, done, n)
                done += n
                progress(done.toLong())
            } while (done < bytes.size)
        }
        File("${file.path}.contentType").writeText(contentType ?: "application/octet-stream")
        if (contentType?.startsWith("image/") == true && !file.name.startsWith("thumb_")) {
            val picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
            val scale = minOf(1.0, 200.0 / maxOf(picture.width, picture.height))
            val thumb = Bitmap.createScaledBitmap(picture, maxOf(1, (picture.width * scale).toInt()),
                maxOf(1, (picture.height * scale).toInt()), true)
            val thumbFile = File(file.parentFile, "thumb_${file.name}")
            val format = if (contentType == "image/png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            thumbFile.outputStream().use { thumb.compress(format, 90, it) }
            File("${thumbFile.path}.contentType").writeText(contentType)
        }
    }
}
