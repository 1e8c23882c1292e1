// Stand-in for Cloud Storage's StorageTask, UploadTask, FileDownloadTask and OnProgressListener:
// the work runs on the main thread after the call returns, and its result goes through a
// play-services Task; each add* returns the task itself, so the app chains them in any order.
package com.google.firebase.storage

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.later
import java.io.File

abstract class StorageTask<S : StorageTask<S, R>, R> internal constructor() {
    internal lateinit var task: Task<R>

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in R>): S = apply { task.addOnSuccessListener(listener) } as S

    @Suppress("UNCHECKED_CAST")
    fun addOnFailureListener(listener: OnFailureListener): S = apply { task.addOnFailureListener(listener) } as S
}

fun interface OnProgressListener<T> {
    fun onProgress(snapshot: T)
}

// Progress is reported after each stored chunk, so at least once before success.
class UploadTask internal constructor(ref: StorageReference, read: () -> Pair<ByteArray, String?>) :
    StorageTask<UploadTask, UploadTask.TaskSnapshot>() {

    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long)

    private val progress = ArrayList<OnProgressListener<TaskSnapshot>>()

    init {
        task = later {
            val (bytes, contentType) = read()
            val total = bytes.size.toLong()
            ref.store(bytes, contentType) { done -> progress.forEach { it.onProgress(TaskSnapshot(done, total)) } }
            TaskSnapshot(total, total)
        }
    }

    fun addOnProgressListener(listener: OnProgressListener<TaskSnapshot>) = apply { progress += listener }
}

class FileDownloadTask internal constructor(copy: () -> File) : StorageTask<FileDownloadTask, FileDownloadTask.TaskSnapshot>() {

    class TaskSnapshot internal constructor()

    init {
        task = later { copy(); TaskSnapshot() }
    }
}
