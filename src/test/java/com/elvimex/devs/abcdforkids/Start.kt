/*
 * Walks from the launcher intent through each activity that gets started until the lesson list has
 * rows, then prints the lesson type names and draws the decor view into a PNG. NATIVE graphics
 * mode makes the drawing produce real pixels instead of an empty bitmap.
 */
package com.elvimex.devs.abcdforkids

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.elvimex.devs.abcdforkids.TestApp.waitFor
import java.io.File

/**
 * The start command (README): runs the app under Robolectric as Android would, from the manifest's
 * launcher, on the storage stand-in's data, until MainActivity lists the lesson types; prints them
 * and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Throws if the manifest declares no launcher activity for the package.
        var activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Each activity that the current one starts is started in turn, until one lists the lessons.
        while ((activity.findViewById<RecyclerView>(R.id.rv_lesson_type)?.childCount ?: 0) == 0) {
            // A screen without the list gives null, and null counts as zero rows, the same as an
            // empty list.
            activity = start(waitFor { shadowOf(activity).nextStartedActivity })
            TestApp.idle()
        }
        repeat(20) { TestApp.idle(); Thread.sleep(50) } // lets Glide deliver the images
        val list = activity.findViewById<RecyclerView>(R.id.rv_lesson_type)
        println("Lesson types:")
        for (i in 0 until list.childCount) {
            println("  " + list.getChildAt(i).findViewById<TextView>(R.id.tv_lesson_type).text)
        }
        val screen = activity.window.decorView
        // The bitmap takes the decor view's laid-out size in pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The target folder must already exist; outputStream throws FileNotFoundException
        // otherwise.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved as target/screen.png")
    }

    /**
     * Works only for explicit intents: component!! throws when the intent names no class.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
