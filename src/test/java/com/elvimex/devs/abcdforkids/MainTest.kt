/*
 * Checks MainActivity's lesson list, share, rate, feedback and database update under Robolectric,
 * with the sample lessons stored before each test. Menu items are reached as a user would: the
 * option icon opens a popup window, and its ListView is found among the views the window manager
 * shadow holds and clicked by title. Update tests prepare the storage folder with TestApp.storage,
 * run the menu's update and read the alert that ends it; progress keeps the progress dialog's
 * message for the next assertion.
 */
package com.elvimex.devs.abcdforkids

import android.content.DialogInterface
import android.content.Intent
import android.view.ViewGroup
import android.view.WindowManagerImpl
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvimex.devs.abcdforkids.TestApp.text
import com.elvimex.devs.abcdforkids.Utils.SharedPref
import com.elvimex.devs.abcdforkids.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The lesson types, share, rate and feedback, and the lessons' update. */
@RunWith(RobolectricTestRunner::class)
class MainTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        TestApp.reset()
        SharedPref.getInstance(app)
        SharedPref.setData(TestApp.STORED)
        // setup() runs the activity through create, start and resume, so the list is laid out
        // before any test reads it.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Opens the menu as a user does and taps the item that has the given title. */
    private fun menu(title: Int) {
        main.findViewById<ImageView>(R.id.iv_option).performClick()
        TestApp.idle()
        // The popup is not a Dialog, so it is taken as the last view added to the activity's
        // window manager.
        val popup = Shadow.extract<ShadowWindowManagerImpl>(main.windowManager as WindowManagerImpl).views.last()
        val list = findList(popup)!!
        // Items are matched by the adapter item's toString() against the title string; first()
        // throws if no item has that title.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == app.getString(title) }
        list.performItemClick(list.getChildAt(position), position, 0)
    }

    /**
     * Depth-first search that returns the first ListView under view, or null if there is none.
     */
    private fun findList(view: android.view.View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findList(group.getChildAt(it)) } }

    @Test
    fun listsTheStoredLessonTypesInTwoColumns() {
        val list = main.findViewById<RecyclerView>(R.id.rv_lesson_type)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(8, list.adapter!!.itemCount)
        assertEquals(listOf("Alphabet", "Numbers"), (0..1).map { list.getChildAt(it).text(R.id.tv_lesson_type) })
        // The data version comes from the stored JSON's "version": 1.
        assertEquals(1, SharedPref.getDataVersion())
    }

    @Test
    fun sharesRatesAndTakesFeedback() {
        main.findViewById<ImageView>(R.id.iv_share).performClick()
        // nextStartedActivity removes the intent it returns, so each later read sees only newer
        // starts.
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(true, share.getStringExtra(Intent.EXTRA_TEXT)?.startsWith("Hey check out this app"))
        menu(R.string.rate)
        assertEquals("market://details?id=com.elvimex.devs.abcdforkids", shadowOf(main).nextStartedActivity.dataString)
        menu(R.string.feedback)
        val feedback = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, feedback.action)
        assertEquals("mailto", feedback.data?.scheme)
        // From here startActivity fails when nothing resolves the intent, so rate and feedback
        // fall back to their toasts.
        shadowOf(app).checkActivities(true)
        menu(R.string.rate)
        // The leading space is part of the expected toast text.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast())
        menu(R.string.feedback)
        assertEquals("unable to find email app", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Set by update() and read by the test right after it.
     */
    private var progress: CharSequence? = null

    /** The message of the dialog that the update ends with; progress keeps what was shown meanwhile. */
    private fun update(): CharSequence? {
        // The dialog shown before is remembered, so nextAlert waits for a different one.
        val before = TestApp.dialog()
        menu(R.string.update_database)
        // The shadow keeps the last message set on the progress dialog.
        progress = shadowOf(main.progressDialog).message
        return TestApp.nextAlert(before).findViewById<TextView>(android.R.id.message)?.text
    }

    @Test
    fun updateDownloadsOnlyANewerVersion() {
        val newer = TestApp.JSON.replace("\"version\": 1", "\"version\": 2")
        // Version file "2" is newer than the stored 1, so the JSON is downloaded and stored with
        // its lines joined.
        TestApp.storage(newer, "2")
        assertEquals(app.getString(R.string.successfully_downloaded), update())
        assertEquals(app.getString(R.string.checking), progress)
        assertEquals(newer.replace("\n", ""), SharedPref.getData())
        // A version of "1", a missing version file or an empty one all count as already up to
        // date.
        TestApp.storage(newer, "1")
        assertEquals(app.getString(R.string.you_have_latest_db), update())
        TestApp.storage(newer, null)
        assertEquals(app.getString(R.string.you_have_latest_db), update())
        TestApp.storage(newer, "")
        assertEquals(app.getString(R.string.you_have_latest_db), update())
        // A newer version with no JSON file ends in the download-failed alert.
        TestApp.storage(null, "3")
        assertEquals(app.getString(R.string.we_could_not_download_resources), update())
    }

    @Test
    fun updateWithoutNetworkShowsPopupWhoseRetryChecksAgain() {
        // The function returned puts the network back; it is called before Retry so the second
        // check goes through.
        val online = TestApp.offline()
        menu(R.string.update_database)
        val popup = TestApp.dialog() as AlertDialog
        assertEquals(app.getString(R.string.internet_connection_required), TestApp.dialogMessage())
        online()
        TestApp.storage(TestApp.JSON, "1")
        // The negative button is the popup's Retry.
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestApp.nextAlert(popup)
        assertEquals(app.getString(R.string.you_have_latest_db), TestApp.dialogMessage())
    }
}
