/*
 * Drives the lesson screens end to end under Robolectric on a 400×760 dp screen. Each test stores
 * the sample lessons, opens MainActivity, taps a lesson type and builds LessonActivity from the
 * intent that tap started. openLesson sets controller, lesson and tts, so it must run before
 * click, details, page or openItem. Timed read-aloud steps are moved with after, which advances
 * the main looper's clock; TestApp.idle runs only what is already due. Speech is checked through
 * the TextToSpeech shadow, highlighting through row background colours and navigation through the
 * pager's current item.
 */
package com.elvimex.devs.abcdforkids

import android.graphics.drawable.ColorDrawable
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elvimex.devs.abcdforkids.TestApp.text
import com.elvimex.devs.abcdforkids.TestApp.waitFor
import com.elvimex.devs.abcdforkids.Utils.SharedPref
import com.elvimex.devs.abcdforkids.Utils.ZoomOutPageTransformer
import com.elvimex.devs.abcdforkids.view.LessonActivity
import com.elvimex.devs.abcdforkids.view.LessonDetailsFragment
import com.elvimex.devs.abcdforkids.view.MainActivity
import com.elvimex.devs.abcdforkids.view.ScreenSlidePageFragment
import com.elvimex.devs.abcdforkids.viewmodel.LessonViewModel
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration
import java.util.Locale

/** A lesson, its details and pages, speech on or off, and the accent. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h760dp")
class LessonTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so a test can recreate the same activity as a rotation would.
     */
    private lateinit var controller: ActivityController<LessonActivity>
    private lateinit var lesson: LessonActivity
    /**
     * The shadow of the last TextToSpeech created, which is the lesson's own; it records spoken
     * text and the language.
     */
    private lateinit var tts: ShadowTextToSpeech

    @Before
    fun setUp() {
        // Runs first, so no lessons or view-model factory from an earlier test are left.
        TestApp.reset()
        SharedPref.getInstance(app)
        // The main screen lists these stored lessons directly, with no download.
        SharedPref.setData(TestApp.STORED)
    }

    /** Taps the lesson type on the main screen, then plays the TTS engine's start. */
    private fun openLesson(position: Int): RecyclerView {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Positions follow TestApp.JSON's order: 0 is Alphabet, 1 Numbers, 7 Months. getChildAt
        // works only on rows already laid out.
        main.findViewById<RecyclerView>(R.id.rv_lesson_type).getChildAt(position).performClick()
        // The tap is only recorded by Robolectric, so the lesson activity is built from exactly
        // the intent the tap produced.
        controller = Robolectric.buildActivity(LessonActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        lesson = controller.get()
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The engine's start is played here with SUCCESS by hand. The first text expected
        // afterwards is the lesson's name.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        return lesson.findViewById(R.id.rv_lesson_details)
    }

    private fun openItem(list: RecyclerView, position: Int): ViewPager {
        list.getChildAt(position).performClick()
        // Lets the fragment transaction for the details screen run before the pager is looked up.
        TestApp.idle()
        return lesson.findViewById(R.id.pager)
    }

    private fun click(id: Int) {
        lesson.findViewById<View>(id).performClick()
        TestApp.idle()
    }

    /**
     * The cast fails if the container holds anything else, e.g. before openItem has run.
     */
    private fun details() = lesson.supportFragmentManager.findFragmentById(R.id.container) as LessonDetailsFragment

    /**
     * Pages are matched by their item's name among the details fragment's child fragments, because
     * the pager keeps several pages alive. first() throws if no page has that name.
     */
    private fun page(name: String): View = details().childFragmentManager.fragments
        .filterIsInstance<ScreenSlidePageFragment>().first { it.lessonDetails?.name == name }.requireView()

    /**
     * Moves the main looper's clock forward and runs whatever becomes due, so two-second steps
     * take no real time.
     */
    private fun after(seconds: Long) = shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(seconds))

    /**
     * Assumes the row's background is a ColorDrawable; any other drawable fails the cast.
     */
    private fun background(row: View) = (row.findViewById<View>(R.id.cl).background as ColorDrawable).color

    @Test
    fun openingALessonLogsItShowsTheBannerAndSpeaksItsName() {
        val list = openLesson(0)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").last().msg.contains("Alphabet"))
        assertTrue(lesson.findViewById<FrameLayout>(R.id.fl).getChildAt(0) is AdView)
        assertEquals("Alphabet", tts.lastSpokenText)
        // Alphabet uses a 4-column grid on this screen width. Numbers uses a plain list, as a
        // later test checks.
        assertEquals(4, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("A", "B", "C"), (0..2).map { list.getChildAt(it).text(R.id.tv_lesson_content) })
        click(R.id.iv_home)
        assertTrue(lesson.isFinishing)
    }

    @Test
    fun readAloudHighlightsAndSpeaksOneLetterEveryTwoSecondsUntilTheLast() {
        val list = openLesson(0)
        val accent = ContextCompat.getColor(app, R.color.colorAccent)
        // Read-aloud timeline: A is spoken at 2 s, B at 4 s and C at 6 s. The current row turns to
        // the accent colour, and the row before goes back to white with black text.
        after(2)
        assertEquals("A", tts.lastSpokenText)
        assertEquals(accent, background(list.getChildAt(0)))
        after(2)
        assertEquals("B", tts.lastSpokenText)
        assertEquals(listOf(app.getColor(android.R.color.white), accent), (0..1).map { background(list.getChildAt(it)) })
        assertEquals(app.getColor(android.R.color.black), list.getChildAt(0).findViewById<TextView>(R.id.tv_lesson_content).currentTextColor)
        after(2)
        // The list is captured after C. Four more seconds add nothing, which shows that reading
        // stops at the last letter.
        val spoken = tts.spokenTextList
        after(4)
        assertEquals(listOf("Alphabet", "A", "B", "C"), spoken)
        assertEquals(spoken, tts.spokenTextList)
    }

    @Test
    fun detailsOpenAtTheTappedItemAndSpeakEachPage() {
        val list = openLesson(0)
        after(2)
        // Taps B after A has been read. The tap speaks "B", and then the page speaks "B for Ball",
        // hence the last two entries.
        val pager = openItem(list, 1)
        assertTrue(lesson.supportFragmentManager.findFragmentById(R.id.container) is LessonDetailsFragment)
        assertEquals(1, pager.currentItem)
        assertEquals(listOf("B", "B for Ball"), tts.spokenTextList.takeLast(2))
        after(4)
        // Opening details stops read-aloud: C is never spoken, and no Alphabet item keeps its
        // color flag in the view model.
        assertFalse(tts.spokenTextList.contains("C"))
        assertTrue(LessonViewModel.data!![0].value!!.none { it.color })
        click(R.id.iv_next)
        click(R.id.iv_next)
        assertEquals(2, pager.currentItem)
        assertEquals("C for Cat", tts.lastSpokenText)
        // From page 2 the first two taps reach page 0, and the third leaves it there.
        repeat(3) { click(R.id.iv_previous) }
        assertEquals(0, pager.currentItem)
        assertEquals("A for Apple", tts.lastSpokenText)
        lesson.onBackPressed()
        TestApp.idle()
        assertTrue(lesson.findViewById<View>(R.id.rv_lesson_details).isShown)
        openItem(lesson.findViewById(R.id.rv_lesson_details), 0)
        // Pages are children of the details fragment, so the activity's own fragment manager never
        // lists them.
        assertTrue(lesson.supportFragmentManager.fragments.none { it is ScreenSlidePageFragment })
        click(R.id.iv_home)
        assertTrue(lesson.isFinishing)
    }

    @Test
    fun pagesShowTheWordAndWhatTheLessonTypeAdds() {
        openItem(openLesson(0), 1)
        val letter = page("B")
        // The letter page shows the capital and the small letter with four no-break spaces between
        // them.
        assertEquals("B\u00a0\u00a0\u00a0\u00a0b", letter.text(R.id.tv_day))
        assertEquals("Ball", letter.text(R.id.tv_word))
        // The loader hides only when the image load ends off the main thread, so the test polls.
        waitFor { letter.findViewById<View>(R.id.loader).takeIf { it.visibility == View.GONE } }

        // Months (position 7) items carry a day, shown in tv_day; the page uses the board
        // drawable, and its loader is gone at once.
        openItem(openLesson(7), 0)
        val month = page("January")
        assertEquals("31 days", month.text(R.id.tv_day))
        assertEquals("January", month.text(R.id.tv_month))
        assertEquals(R.drawable.board, shadowOf(month.findViewById<ImageView>(R.id.iv_word).drawable).createdFromResId)
        assertEquals(View.GONE, month.findViewById<View>(R.id.loader).visibility)

        val list = openLesson(1)
        // GridLayoutManager extends LinearLayoutManager, so both checks are needed to prove the
        // layout is a plain list.
        assertTrue(list.layoutManager is LinearLayoutManager && list.layoutManager !is GridLayoutManager)
        openItem(list, 0)
        val number = page("1")
        assertEquals("One", number.text(R.id.tv_word))
        assertEquals("One", tts.lastSpokenText)
        // Numbers items have no day, so tv_day is hidden.
        assertEquals(View.GONE, number.findViewById<View>(R.id.tv_day).visibility)
        waitFor { number.findViewById<View>(R.id.loader).takeIf { it.visibility == View.GONE } }
    }

    @Test
    fun turningTheScreenKeepsTheLessonAndItsPage() {
        openItem(openLesson(1), 0)
        click(R.id.iv_next)
        // recreate runs the destroy and create cycle as a rotation does. The old activity
        // reference is stale, so lesson is fetched again.
        controller.recreate()
        lesson = controller.get()
        TestApp.idle()
        assertEquals(1, lesson.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals("Two", page("2").text(R.id.tv_word))
        lesson.onBackPressed()
        TestApp.idle()
        val list = lesson.findViewById<RecyclerView>(R.id.rv_lesson_details)
        // The list rebuilt after recreation still uses the Numbers list layout rather than the
        // grid.
        assertTrue(list.layoutManager !is GridLayoutManager)
        assertEquals(listOf("1", "2"), (0..1).map { list.getChildAt(it).text(R.id.tv_lesson_content) })
    }

    @Test
    fun speakerButtonTurnsSpeechOffAndOn() {
        openItem(openLesson(1), 0)
        val speaker = lesson.findViewById<ImageView>(R.id.iv_pronounce)
        click(R.id.iv_pronounce)
        assertFalse(SharedPref.isSpeak())
        assertEquals(R.drawable.ic_mute, shadowOf(speaker.drawable).createdFromResId)
        // Clearing the last text first lets the null check below prove that moving to the next
        // page spoke nothing.
        tts.clearLastSpokenText()
        click(R.id.iv_next)
        assertNull(tts.lastSpokenText)
        click(R.id.iv_pronounce)
        assertTrue(SharedPref.isSpeak())
        assertEquals(R.drawable.ic_speaker, shadowOf(speaker.drawable).createdFromResId)
    }

    @Test
    fun accentSheetHighlightsTheStoredAccentAndChangesIt() {
        openItem(openLesson(0), 1)
        click(R.id.iv_change_accent)
        val sheet = TestApp.dialog()!!
        val rows = listOf(R.id.tv_in_accent, R.id.tv_us_accent, R.id.tv_uk_accent).map { sheet.findViewById<TextView>(it) }
        val primary = ContextCompat.getColor(app, R.color.colorPrimary)
        val black = app.getColor(android.R.color.black)
        // No test stores an accent, and the IN row is the one highlighted in that case.
        assertEquals(listOf(primary, black, black), rows.map { it.currentTextColor })
        tts.clearLastSpokenText()
        // Tapping US stores "US", switches speech to en-US, closes the sheet and speaks the
        // current page again.
        rows[1].performClick()
        TestApp.idle()
        assertEquals("US", SharedPref.getAccent())
        assertEquals(Locale("en", "US"), tts.currentLanguage)
        assertFalse(sheet.isShowing)
        assertEquals("B for Ball", tts.lastSpokenText)
        click(R.id.iv_change_accent)
        assertEquals(primary, TestApp.dialog()!!.findViewById<TextView>(R.id.tv_us_accent).currentTextColor)
    }

    @Test
    fun zoomOutShrinksAndFadesPagesBesideTheCurrentOne() {
        val page = View(app)
        val transformer = ZoomOutPageTransformer()
        // The expected values fit scale = max(0.85, 1 - |position|), with alpha rising linearly
        // from 0.5 at scale 0.85 to 1 at scale 1. E.g. 0.1 gives scale 0.9 and alpha 0.5 + (0.05 /
        // 0.15) × 0.5 = 2/3. Beyond one page away the page is fully hidden.
        transformer.transformPage(page, 0.1f)
        assertEquals(0.9f, page.scaleX, 1e-4f)
        assertEquals(2f / 3, page.alpha, 1e-4f)
        transformer.transformPage(page, -0.5f)
        assertEquals(0.85f, page.scaleY, 1e-4f)
        assertEquals(0.5f, page.alpha, 1e-4f)
        transformer.transformPage(page, 1.5f)
        assertEquals(0f, page.alpha, 0f)
    }
}
