// Stand-in for Firebase Storage, which can't be had here: serves objects from a local folder, set by
// the system property "storage.root" (default stubs/storage, relative to the working directory).
package com.google.firebase.storage

import java.io.File

class FirebaseStorage private constructor(private val root: File) {

    val reference: StorageReference
        get() = StorageReference(root, "")

    companion object {
        // New instance each call; Firebase reuses one per app.
        @JvmStatic
        fun getInstance(): FirebaseStorage = FirebaseStorage(File(System.getProperty("storage.root", "stubs/storage")))
    }
}
