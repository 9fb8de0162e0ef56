package com.elvimex.devs.abcdforkids

import android.app.Activity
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
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        var activity: Activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // Each activity that the current one starts is started in turn, until one lists the lessons.
        while (activity.findViewById<RecyclerView>(R.id.rv_lesson_type)?.childCount ?: 0 == 0) {
            val next = waitFor { shadowOf(activity).nextStartedActivity }
            @Suppress("UNCHECKED_CAST")
            val nextClass = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(nextClass, next).setup().get()
            waitFor { activity.findViewById<RecyclerView>(R.id.rv_lesson_type)?.takeIf { it.childCount > 0 } ?: Unit }
        }
        repeat(20) { TestApp.idle(); Thread.sleep(50) } // lets Glide deliver the images
        val list = activity.findViewById<RecyclerView>(R.id.rv_lesson_type)
        println("Lesson types:")
        for (i in 0 until list.childCount) {
            println("  " + list.getChildAt(i).findViewById<TextView>(R.id.tv_lesson_type).text)
        }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved as target/screen.png")
    }
}
