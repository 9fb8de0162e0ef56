package com.elvimex.devs.abcdforkids.Utils

import android.view.View
import androidx.viewpager.widget.ViewPager

const val MIN_SCALE = 0.85f
const val MIN_ALPHA = 0.5f

class ZoomOutPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height
        // Position is the page's offset from the centre in page widths: 0 is centred, -1 and 1 are
        // fully off either side.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.alpha = 0F

        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
            // Example: position 0.1 gives scale 0.9 and alpha about 0.67. Beyond 0.15 the scale
            // stays at 0.85 and alpha at 0.5.
            val vertMargin = pageHeight * (1 - scaleFactor) / 2
            val horzMargin = pageWidth * (1 - scaleFactor) / 2
            if (position < 0) {
                view.translationX = horzMargin - vertMargin / 2
            } else {
                view.translationX = horzMargin + vertMargin / 2
            }
            // Scale the page down (between MIN_SCALE and 1)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
            // Fade the page relative to its size.
            view.alpha = (MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA))

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.alpha = 0F
        }
    }

}
