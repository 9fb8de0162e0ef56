/*
 * Runs one of two Firebase Storage fetches on a background thread and reports a Boolean to a
 * Notifier on the main thread. With isUpdate set, it reads a version number from
 * ABCD/abcdupdate.txt and compares it with the stored one. Otherwise it downloads ABCD/abcd.json
 * and saves its text through SharedPref. Both paths copy the remote file into a temp file, wait at
 * most ten seconds, read the file back line by line and then delete it. Every caught failure
 * yields false.
 */
package com.elvimex.devs.abcdforkids.Utils

import android.content.Context
import android.os.AsyncTask
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class FileDownloader(context: Context, listener: Notifier, val isUpdate: Boolean) :
    AsyncTask<Void?, Void?, Boolean>() {

    /**
     * Held weakly so the running task does not stop the context from being collected.
     */
    private var weakReference: WeakReference<Context> = WeakReference(context)
    var notifier: Notifier = listener


    override fun doInBackground(vararg params: Void?): Boolean {
        return if(isUpdate){
            updateAvailable()
        }else{
            downloadJsonFile()
        }
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // doInBackground returns a non-null Boolean on every path, so result is never null here.
        notifier.notify(result!!)
    }

    override fun onProgressUpdate(vararg values: Void?) {
        super.onProgressUpdate(*values)
    }

    private fun downloadJsonFile(): Boolean {
        val firebaseStorage =
            FirebaseStorage.getInstance()
        val storageRef = firebaseStorage.reference.child("ABCD/abcd.json")

        try {
            // If the temp file cannot be created, an IOException is thrown and the outer catch
            // turns it into false.
            val localFile = File.createTempFile("abcd", "json")

            val ref = storageRef.getFile(localFile)

            try {
                // Blocks this background thread until the download ends. A failed task throws
                // ExecutionException, and no result within 10 seconds throws TimeoutException.
                Tasks.await<FileDownloadTask.TaskSnapshot>(
                    ref,
                    10,
                    TimeUnit.SECONDS
                )

                // Only a successful download is read. Any other state gives false.
                return if (ref.isSuccessful) {
                    try {
                        val reader = BufferedReader(InputStreamReader(FileInputStream(localFile)))
                        var line: String? = ""
                        val stringBuilder = StringBuilder()
                        // Lines are joined without their line breaks, so the saved text is the
                        // file content with its newlines removed.
                        while (true) {
                            line = reader.readLine()
                            if (line == null) break
                            stringBuilder.append(line)
                        }
                        reader.close()
                        // SharedPref must be bound to a context before setData, because setData
                        // writes through the editor created in getInstance.
                        SharedPref.getInstance(weakReference.get())
                        SharedPref.setData(stringBuilder.toString())
                        // Returning from inside the try still runs the finally block below.
                        return true
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        return false
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return false
                    }
                } else {
                    false
                }
            } catch (e: ExecutionException) {
                e.printStackTrace()
                return false
            } catch (e: InterruptedException) {
                e.printStackTrace()
                return false
            } catch (e: TimeoutException) {
                e.printStackTrace()
                return false
            } finally {
                // Runs on success, on failure and on timeout alike, so the temp file never
                // outlives one call once it has been created.
                localFile.delete()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Only reports whether the remote version is newer. It does not store that version or download
     * any data.
     */
    private fun updateAvailable(): Boolean {

        val firebaseStorage =
            FirebaseStorage.getInstance()
        val storageRef = firebaseStorage.reference.child("ABCD/abcdupdate.txt")

        try {
            val localFile = File.createTempFile("abcdupdate", "txt")

            val ref = storageRef.getFile(localFile)

            try {
                Tasks.await<FileDownloadTask.TaskSnapshot>(
                    ref,
                    10,
                    TimeUnit.SECONDS
                )

                return if (ref.isSuccessful) {
                    try {
                        val reader = BufferedReader(InputStreamReader(FileInputStream(localFile)))
                        var line: String? = ""
                        val stringBuilder = StringBuilder()
                        while (true) {
                            line = reader.readLine()
                            if (line == null) break
                            stringBuilder.append(line)
                        }
                        reader.close()
                        SharedPref.getInstance(weakReference.get())

                        // The file must hold a bare integer, or the result is false; true only when
                        // it is greater than the stored version, e.g. stored 3 with "4" gives true,
                        // with "3" false.
                        return SharedPref.getDataVersion() < stringBuilder.toString().toInt()
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        return false
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return false
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        return false
                    }
                } else {
                    false
                }
            } catch (e: ExecutionException) {
                e.printStackTrace()
                return false
            } catch (e: InterruptedException) {
                e.printStackTrace()
                return false
            } catch (e: TimeoutException) {
                e.printStackTrace()
                return false
            } finally {
                localFile.delete()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    /**
     * Receives the task's outcome on the main thread once doInBackground has finished.
     */
    interface Notifier {
        fun notify(result: Boolean)
    }
}
