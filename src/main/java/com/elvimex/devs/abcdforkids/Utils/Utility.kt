/*
 * Static helpers for an activity: a network check, an adaptive AdMob banner placed into a given
 * frame, an interstitial shown as soon as it loads, and a two-button dialog whose answer goes to a
 * Consumer callback. For the banner, adSize first turns the container's pixel width into
 * density-independent units. The AdView is then loaded, and the container's visibility changes
 * with the load result. Nothing is kept between calls, and each ad call builds its own ad objects.
 */
package com.elvimex.devs.abcdforkids.Utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class Utility {
    companion object {
        /**
         * Width falls back to the full screen width when the container has not been laid out yet
         * and reports 0. Pixels are divided by density because the adaptive size call takes dp;
         * for example, 1080 px at density 3.0 gives 360.
         */
        private fun adSize(activity: Activity, fl: FrameLayout?): AdSize {
            val display = activity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels: Float? = fl?.width?.toFloat()
            if (adWidthPixels == 0.0F) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = adWidthPixels?.let { (it / density).toInt() }

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth!!)
        }

        /**
         * Returns true only when an active network exists and reports itself connected; the null
         * check comes first, so isConnected is read only when there is an active network.
         */
        fun networkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isConnected
        }

        /**
         * The container's visibility is changed only from the listener, so it stays as laid out
         * until the load succeeds (VISIBLE) or fails (GONE).
         */
        fun showBannerAds(
            activity: Activity,
            fl: FrameLayout?
        ) {
            val adView = AdView(activity)
            adView.adSize = adSize(activity, fl)
            adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"

            val adRequest = AdRequest.Builder().build()
           fl?.addView(adView)
            adView.loadAd(adRequest)
            adView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(p0: Int) {
                    super.onAdFailedToLoad(p0)
                    fl?.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    fl?.visibility = View.VISIBLE
                }

            }
        }

        /**
         * Loads a full-screen ad and calls show from onAdLoaded, so it appears whenever loading
         * finishes; no failure callback is overridden, so a failed load shows nothing.
         */
        fun showInterstitialAds(context: Context?) {
            val ad = InterstitialAd(context)
            ad.adUnitId = "ca-app-pub-0000000000000000/1111111111"
            ad.loadAd(AdRequest.Builder().build())
            ad.adListener = object : AdListener() {

                override fun onAdLoaded() {
                    ad.show()
                }
            }

        }

        /**
         * The dialog is not cancelable, so back presses and outside touches do not close it and
         * only the two buttons end it. The positive button reports true and the negative button
         * reports false. The title is set on the created dialog, not on the builder.
         */
        fun showPopup(context: Context, title: String, message: String, positiveButtonName: String, negativeButtonName: String, listener: Consumer<Boolean?>) {
            val alertDialogBuilder = AlertDialog.Builder(context)
            // set dialog message
            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonName, DialogInterface.OnClickListener { dialog, _ ->
                        // close the dialog and report a positive answer
                        dialog!!.dismiss()
                        listener.onConsume(true)
                    })
                    .setNegativeButton(negativeButtonName, DialogInterface.OnClickListener { dialog, _ ->
                        // close the dialog and report a negative answer
                        dialog!!.dismiss()
                        listener.onConsume(false)
                    })
            alertDialogBuilder.create().apply {
                setTitle(title)
                show()
            }

        }
    }
}
