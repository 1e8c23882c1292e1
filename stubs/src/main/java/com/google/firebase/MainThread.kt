// Not a stand-in itself: the Firestore and Storage stand-ins use it to deliver their results as
// the real clients do, through a play-services Task completed on the main thread after the call
// returns.
package com.google.firebase

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

internal fun onMain(work: () -> Unit) {
    Handler(Looper.getMainLooper()).post(work)
}

internal fun <T> later(work: () -> T?): Task<T> {
    val source = TaskCompletionSource<T>()
    onMain {
        try {
            source.setResult(work())
        } catch (e: Exception) {
            source.setException(e)
        }
    }
    return source.task
}
