/*
 * Shared data and helpers for the Robolectric tests and the start command: the sample lesson JSON,
 * a storage folder chosen through the storage.root system property, static resets between tests,
 * and polling waits. Tests call reset in setup, then either store STORED in SharedPref or point
 * storage at a folder that the app's download reads. waitFor and nextAlert let tests wait for work
 * done on background threads.
 */
package com.elvimex.devs.abcdforkids

import android.app.Dialog
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.elvimex.devs.abcdforkids.viewmodel.LessonViewModel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.file.Files

/** Lesson data, storage and waits for the tests and the start command. */
object TestApp {

    /**
     * Eight lesson types; only Alphabet, Numbers and Months have items. Update tests replace the
     * exact text "\"version\": 1", so its spacing must stay as written.
     */
    val JSON = """{"version": 1, "data": [
        {"type": "Alphabet", "url": "a.png", "value": [{"name": "A", "word": "Apple", "url": "a.png"},
            {"name": "B", "word": "Ball", "url": "b.png"}, {"name": "C", "word": "Cat", "url": "c.png"}]},
        {"type": "Numbers", "value": [{"name": "1", "word": "One"}, {"name": "2", "word": "Two"}]},
        {"type": "Colours"}, {"type": "Shapes"}, {"type": "Animals"}, {"type": "Fruits"}, {"type": "Vegetables"},
        {"type": "Months", "value": [{"name": "January", "word": "January", "day": "31 days"}]}]}"""

    /** The data as FileDownloader stores it: its lines joined. */
    val STORED = JSON.replace("\n", "")

    /** Points the storage stand-in at a new folder holding the given objects under ABCD/. */
    fun storage(json: String?, version: String?): File {
        // A new temporary folder on every call, so files from earlier calls never carry over. A
        // null json or version leaves that file absent.
        val root = Files.createTempDirectory("storage").toFile()
        File(root, "ABCD").mkdirs()
        json?.let { File(root, "ABCD/abcd.json").writeText(it) }
        version?.let { File(root, "ABCD/abcdupdate.txt").writeText(it) }
        // The property is process-wide and holds until the next call.
        System.setProperty("storage.root", root.path)
        return root
    }

    /**
     * Robolectric makes a new Application for each test, but the lessons an earlier test parsed stay
     * in LessonViewModel's companion and lifecycle's factory keeps the first Application.
     */
    fun reset() {
        LessonViewModel.data = null
        // Clearing sInstance makes the factory be created again for the current application.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
    }

    /**
     * Runs only tasks already due; delayed tasks need idleFor on the looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until value gives non-null; downloads run on AsyncTask's own threads. */
    fun <T> waitFor(value: () -> T?): T {
        // 200 rounds of 50 ms give about the 10 s named in the failure message.
        repeat(200) {
            idle()
            // repeat is inline, so this return leaves waitFor with the first non-null value.
            value()?.let { return it }
            Thread.sleep(50)
        }
        // The message of any shown dialog is added to the failure text.
        throw AssertionError("The app did not get there in 10 s" + (dialogMessage()?.let { "; it shows: $it" } ?: ""))
    }

    /**
     * The latest dialog may already be dismissed.
     */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Waits for an alert other than before; an update's alerts come one after another. */
    fun nextAlert(before: Dialog?): AlertDialog = waitFor { (dialog() as? AlertDialog)?.takeIf { it !== before } }

    /** Takes the network away; the function returned gives it back. */
    fun offline(): () -> Unit {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The current network is saved so the returned function can put it back.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        return { shadowOf(connectivity).setActiveNetworkInfo(network) }
    }

    fun dialogMessage(): CharSequence? = dialog()?.findViewById<TextView>(android.R.id.message)?.text

    /**
     * A missing view makes findViewById return null, and reading its text then throws.
     */
    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()
}
