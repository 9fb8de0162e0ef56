// Stand-in for Firebase Storage's StorageReference: a path to an object under the local storage
// folder of FirebaseStorage.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class StorageReference internal constructor(private val root: File, private val path: String) {

    fun child(pathString: String): StorageReference =
        StorageReference(root, if (path.isEmpty()) pathString else "$path/$pathString")

    /** Copies the object into destination; the task fails when the object is missing. */
    fun getFile(destination: File): FileDownloadTask {
        val source = File(root, path)
        if (!source.isFile) {
            return FileDownloadTask(Tasks.forException(FileNotFoundException("No object at $path")))
        }
        // Copies at once on the calling thread, and a write error throws here instead of failing
        // the task as Firebase's download does.
        source.copyTo(destination, overwrite = true)
        return FileDownloadTask(Tasks.forResult(FileDownloadTask.TaskSnapshot(source.length())))
    }

    fun getDownloadUrl(): Task<Uri> {
        val source = File(root, path)
        return if (source.isFile) Tasks.forResult(Uri.fromFile(source.absoluteFile))
        else Tasks.forException(FileNotFoundException("No object at $path"))
    }
}
