// Stand-in for Google Mobile Ads, an ad service not rebuilt here: the classes the app calls, and no
// ad ever loads; each load reports a failure on the main thread, as the SDK does when it has none.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

private const val ERROR_CODE_NO_FILL = 3

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * Height is fixed at 50 here; the SDK works it out from the device and width.
         */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

open class AdListener {
    open fun onAdFailedToLoad(errorCode: Int) {
    }

    open fun onAdLoaded() {
    }
}

private fun reportNoFill(listener: () -> AdListener?) {
    Handler(Looper.getMainLooper()).post { listener()?.onAdFailedToLoad(ERROR_CODE_NO_FILL) }
}

class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = reportNoFill { adListener }
}

class InterstitialAd(context: Context?) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = reportNoFill { adListener }

    /**
     * Does nothing here.
     */
    fun show() {
    }
}
