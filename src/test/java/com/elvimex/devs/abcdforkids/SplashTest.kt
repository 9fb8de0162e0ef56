/*
 * Covers SplashActivity's start. With no stored lessons it downloads them from the storage folder
 * and opens MainActivity; with stored lessons it waits one second first. A failed download or a
 * missing network shows popups. Downloads finish off the main thread, so nextActivity and popup
 * poll through waitFor rather than idling once.
 */
package com.elvimex.devs.abcdforkids

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.elvimex.devs.abcdforkids.TestApp.waitFor
import com.elvimex.devs.abcdforkids.Utils.SharedPref
import com.elvimex.devs.abcdforkids.view.MainActivity
import com.elvimex.devs.abcdforkids.view.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The start, its download and its popups. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestApp.reset()

    private fun startSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Polls until some activity has been started, then returns its class name.
     */
    private fun nextActivity(splash: SplashActivity) = waitFor { shadowOf(splash).nextStartedActivity }.component?.className

    private fun popup(message: Int): AlertDialog {
        // Waits until the latest dialog shows exactly this message, then returns that dialog.
        waitFor { TestApp.dialogMessage()?.takeIf { it == app.getString(message) } }
        return TestApp.dialog() as AlertDialog
    }

    @Test
    fun firstStartDownloadsTheLessonsThenOpensMain() {
        TestApp.storage(TestApp.JSON, "1")
        val splash = startSplash()
        assertEquals(MainActivity::class.java.name, nextActivity(splash))
        // The download stores the JSON with its newlines removed.
        assertEquals(TestApp.STORED, SharedPref.getData())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun storedLessonsOpenMainAfterOneSecond() {
        SharedPref.getInstance(app)
        SharedPref.setData(TestApp.STORED)
        val splash = startSplash()
        // Nothing starts at once. Advancing the clock by one second releases the delayed start.
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(1))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun failedDownloadShowsPopupWhoseOkClosesTheApp() {
        TestApp.storage(null, null)
        val splash = startSplash()
        popup(R.string.we_could_not_download_resources).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.idle()
        assertTrue(splash.isFinishing)
        // A failed download leaves the stored data empty.
        assertEquals("", SharedPref.getData())
    }

    @Test
    fun noNetworkShowsPopupWhoseRetryDownloads() {
        val online = TestApp.offline()
        // Neither file exists yet, so the first attempt cannot succeed. The JSON is written before
        // Retry is tapped.
        val storage = TestApp.storage(null, null)
        val splash = startSplash()
        // The negative button is the popup's Retry.
        val retry = popup(R.string.internet_connection_required).getButton(DialogInterface.BUTTON_NEGATIVE)
        online()
        File(storage, "ABCD/abcd.json").writeText(TestApp.JSON)
        retry.performClick()
        assertEquals(MainActivity::class.java.name, nextActivity(splash))
    }
}
