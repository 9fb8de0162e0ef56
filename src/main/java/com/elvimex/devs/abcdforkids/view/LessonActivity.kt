/*
 * Hosts a lesson screen. It shows a banner ad, reads the start position from the intent and adds
 * one LessonFragment for it. Text-to-speech runs only between onStart and onStop. The activity
 * passes itself to AudioUtils.initTTS in both arguments, and when onConsume receives true it
 * speaks the view model's lesson type for that position.
 */
package com.elvimex.devs.abcdforkids.view

import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import com.elvimex.devs.abcdforkids.R
import com.elvimex.devs.abcdforkids.Utils.AudioUtils
import com.elvimex.devs.abcdforkids.Utils.Constants
import com.elvimex.devs.abcdforkids.Utils.Consumer
import com.elvimex.devs.abcdforkids.Utils.Utility
import com.elvimex.devs.abcdforkids.viewmodel.LessonViewModel

import kotlinx.android.synthetic.main.activity_lesson.*

class LessonActivity : AppCompatActivity(), Consumer<Boolean> {
    val model: LessonViewModel by viewModels()
    var pos: Int=0

    private fun loadBannerAds() {
        Utility.showBannerAds(this, fl)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val fm = supportFragmentManager
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
        }
    }

    override fun onConsume(t: Boolean) {
        if (t)
            AudioUtils.speakWord(
                model.getLessonType(pos)
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson)

        loadBannerAds()


        // The position defaults to 0 when the intent has no extra. It picks both the spoken lesson
        // type and the fragment that is shown.
        pos = intent.getIntExtra(Constants.POSITION, 0)

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.container, LessonFragment(pos))
                .commitAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        // The speech engine is set up again on every start because onStop shuts it down.
        AudioUtils.initTTS(this,this)
    }
    override fun onStop() {
        super.onStop()
        AudioUtils.stopTTS()
    }
}
