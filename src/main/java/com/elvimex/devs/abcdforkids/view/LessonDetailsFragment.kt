/*
 * Shows one lesson's entries as swipeable pages, one ScreenSlidePageFragment per LessonDetails,
 * and speaks each entry as its page becomes current. The start position, the list and the lesson
 * type live in the arguments bundle and are read back through getters. Toolbar clicks move the
 * pager, finish the activity, toggle speech or open a bottom sheet for picking an accent. Clicks
 * in that sheet come back through the same onClick. Whether anything is spoken, and which speaker
 * icon is shown, depends on the speech flag in SharedPref, and reaching the middle or the last
 * page shows an interstitial ad.
 */
package com.elvimex.devs.abcdforkids.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.elvimex.devs.abcdforkids.R
import com.elvimex.devs.abcdforkids.Utils.AudioUtils
import com.elvimex.devs.abcdforkids.Utils.Constants
import com.elvimex.devs.abcdforkids.Utils.SharedPref
import com.elvimex.devs.abcdforkids.Utils.Utility
import com.elvimex.devs.abcdforkids.Utils.ZoomOutPageTransformer
import com.elvimex.devs.abcdforkids.model.LessonDetails

import kotlinx.android.synthetic.main.fragment_lesson_details.*

// The values are kept in the arguments, so a fragment that the framework recreates gets them back.
@SuppressLint("ValidFragment")
class LessonDetailsFragment(pos: Int? = null, lDetailsList: List<LessonDetails>? = null, lType: Int = 0) : Fragment(), View.OnClickListener,
    ViewPager.OnPageChangeListener {

    init {
        arguments = Bundle().apply {
            putSerializable("pos", pos)
            putSerializable("list", lDetailsList?.let { ArrayList(it) })
            putInt("type", lType)
        }
    }
    // Each getter reads the bundle again on every call. When the fragment is built without a
    // position, pos is null, so setupViewPager's pos!! needs a non-null position.
    val pos get() = arguments!!.getSerializable("pos") as Int?
    @Suppress("UNCHECKED_CAST")
    val lDetailsList get() = arguments!!.getSerializable("list") as List<LessonDetails>?
    val lType get() = arguments!!.getInt("type")

    // Created only in openDialog. Accent clicks can only come from that dialog's views, so
    // updateAccent runs after it has been set.
    private lateinit var dialog: BottomSheetDialog

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        pronouncedWord(position)
        val size = lDetailsList!!.size
        // Example: with 26 entries, ads show at positions 25 and 13. With 2 entries, both tests
        // match position 1, so one ad shows. With 1 entry, position 0 matches both.
        if (position == size-1 || position == size/2){
            Utility.showInterstitialAds(context)
        }

    }

    // Listeners and the icon are set up before the pager, because setting the pager's current item
    // can fire onPageSelected.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClickListener()
        updateSpeakerIcon()
        setupViewPager()
    }

    private fun setupViewPager() {
        pager.setPageTransformer(true, ZoomOutPageTransformer())
        val pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager)
        pager.adapter = pagerAdapter
        // The listener is added before currentItem is set, so a nonzero start position fires
        // onPageSelected, which speaks it and may show an ad.
        pager.addOnPageChangeListener(this)
        pager.currentItem = pos!!
        // Speaks the starting page directly only for page 0, which causes no page change and so no
        // onPageSelected.
        if (pos == 0) pronouncedWord(0)
    }

    private fun setClickListener() {
        iv_home.setOnClickListener(this)
        iv_next.setOnClickListener(this)
        iv_previous.setOnClickListener(this)
        iv_pronounce.setOnClickListener(this)
        iv_change_accent.setOnClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lesson_details, container, false)
    }

    // A single handler serves the five toolbar icons and the three accent labels inside the bottom
    // sheet.
    override fun onClick(v: View?) {
        when {
            v?.id == R.id.iv_home -> activity?.finish()
            v?.id == R.id.iv_next -> nextWord()
            v?.id == R.id.iv_previous -> previousWord()
            v?.id == R.id.iv_pronounce -> toggleSpeech()
            v?.id == R.id.iv_change_accent -> showAccentType()
            v?.id == R.id.tv_in_accent -> updateAccent(getString(R.string.indian_accent))
            v?.id == R.id.tv_us_accent -> updateAccent(getString(R.string.us_accent))
            v?.id == R.id.tv_uk_accent -> updateAccent(getString(R.string.uk_accent))
        }
    }

    // The accent is saved first so that changeLanguage and the replay of the current page use the
    // new choice.
    private fun updateAccent(accent: String) {
        SharedPref.getInstance(context)
        SharedPref.setAccent(accent)
        AudioUtils.changeLanguage(context)
        dialog.dismiss()
        pronouncedWord(pager.currentItem)
    }

    // Changing currentItem fires onPageSelected, which speaks the newly shown entry.
    private fun nextWord() {
        if(pager.currentItem<lDetailsList!!.size){
            pager.currentItem = pager.currentItem + 1
        }
    }

    // Stops at page 0, so Previous does nothing on the first page.
    private fun previousWord() {
        if(pager.currentItem>0){
            pager.currentItem = pager.currentItem - 1
        }
    }

    // Flips the stored speech flag and redraws the icon. The current word is not spoken again.
    private fun toggleSpeech() {
        SharedPref.getInstance(context?.applicationContext)
        SharedPref.setSpeak(!SharedPref.isSpeak())
        updateSpeakerIcon()
    }

    private fun showAccentType() {
        openDialog()
    }

    // Does nothing when speech is off. For an alphabet lesson whose entry has name "A" and word
    // "Apple", it speaks "A" and then "A for Apple". Other lesson types speak only the word.
    private fun pronouncedWord(pos: Int) {
        SharedPref.getInstance(context?.applicationContext)
        if (SharedPref.isSpeak()) {
            var pronouncedWord: String? = null
            val lDetail = lDetailsList?.get(pos)
            if (lType == Constants.ALPHABET) {
                AudioUtils.speakWord(lDetail?.name)
                pronouncedWord = "${lDetail?.name} for ${lDetail?.word}"
            } else
                pronouncedWord = lDetail?.word

            AudioUtils.speakWord(pronouncedWord)
        }
    }

    // Builds a new dialog on each call and replaces the field. The stored accent is shown in the
    // primary color and the others in black. Any value that is neither the Indian nor the US
    // accent, null included, highlights UK.
    private fun openDialog() {
        val view = layoutInflater.inflate(R.layout.bottom_sheet_dialog_accent, null)
        dialog = BottomSheetDialog(context!!)
        dialog.setContentView(view)

        val inAccent = view.findViewById<TextView>(R.id.tv_in_accent)
        val usAccent = view.findViewById<TextView>(R.id.tv_us_accent)
        val ukAccent = view.findViewById<TextView>(R.id.tv_uk_accent)

        inAccent.setOnClickListener(this)
        usAccent.setOnClickListener(this)
        ukAccent.setOnClickListener(this)

        SharedPref.getInstance(context)
        val accent: String? = SharedPref.getAccent()

        when {
            accent == getString(R.string.indian_accent) -> {
                inAccent.setTextColor(resources.getColor(R.color.colorPrimary))
                usAccent.setTextColor(resources.getColor(android.R.color.black))
                ukAccent.setTextColor(resources.getColor(android.R.color.black))
            }
            accent == getString(R.string.us_accent) -> {
                inAccent.setTextColor(resources.getColor(android.R.color.black))
                usAccent.setTextColor(resources.getColor(R.color.colorPrimary))
                ukAccent.setTextColor(resources.getColor(android.R.color.black))
            }
            else -> {
                inAccent.setTextColor(resources.getColor(android.R.color.black))
                usAccent.setTextColor(resources.getColor(android.R.color.black))
                ukAccent.setTextColor(resources.getColor(R.color.colorPrimary))
            }
        }

        dialog.show()
    }

    // Uses the child fragment manager, so the pages belong to this fragment. The page count is the
    // list size, and each page gets its entry plus the lesson type.
    inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            return lDetailsList!!.size
        }

        override fun getItem(position: Int): Fragment {
            return ScreenSlidePageFragment(lDetailsList?.get(position), lType)
        }
    }

    // Shows the speaker icon while speech is on and the mute icon while it is off.
    private fun updateSpeakerIcon() {
        if (SharedPref.isSpeak()) {
            iv_pronounce.setImageDrawable(resources.getDrawable(R.drawable.ic_speaker))
        } else
            iv_pronounce.setImageDrawable(resources.getDrawable(R.drawable.ic_mute))
    }
}
