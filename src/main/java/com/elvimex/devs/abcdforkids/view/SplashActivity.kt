/*
 * Decides at launch whether lesson data must be downloaded before the main screen opens. If
 * SharedPref already holds data, MainActivity opens after a one-second delay; otherwise
 * FileDownloader runs when the network is up and reports through notify. A failed download or a
 * missing connection shows a two-button popup whose answer returns through onConsume, where one
 * button closes the app and the other retries.
 */
package com.elvimex.devs.abcdforkids.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.elvimex.devs.abcdforkids.R
import com.elvimex.devs.abcdforkids.Utils.Consumer
import com.elvimex.devs.abcdforkids.Utils.FileDownloader
import com.elvimex.devs.abcdforkids.Utils.SharedPref
import com.elvimex.devs.abcdforkids.Utils.Utility

class SplashActivity : AppCompatActivity(), FileDownloader.Notifier, Consumer<Any?> {
    override fun notify(isDownloaded: Boolean) {
        if (isDownloaded) {
            gotoMainActivity()
        } else {
            Utility.showPopup(
                this,
                getString(R.string.something_went_wrong),
                getString(R.string.we_could_not_download_resources),
                getString(R.string.ok), getString(R.string.retry), this
            )
        }
    }

    private fun gotoMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Clears every activity in the task, so pressing Back from MainActivity does not return to
        // the splash.
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        downloadJsonFile()
    }

    private fun downloadJsonFile() {
        // The returned instance is discarded; the call runs before the static getData check below.
        SharedPref.getInstance(this)
        if (SharedPref.getData().isEmpty()) {
            downloadFile()
        } else {
            Handler().postDelayed({
                gotoMainActivity()
            }, 1000)
        }
    }


    private fun downloadFile() {
        if (Utility.networkAvailable(this)) {
            // The outcome arrives later through notify.
            FileDownloader(this, this, false).execute()
        } else {
            Utility.showPopup(
                this, getString(R.string.no_internet),
                getString(R.string.internet_connection_required), getString(R.string.ok),
                getString(R.string.retry), this
            )
        }
    }

    override fun onConsume(`object`: Any?) {
        // The popup result comes in untyped and is cast to Boolean; a null or non-Boolean value
        // throws here.
        onConsume((`object` as Boolean?)!!)
    }

    fun onConsume(isPositiveBtn: Boolean) {
        // True ends this activity; false retries downloadFile, which checks the network again
        // before downloading.
        when (isPositiveBtn) {
            false -> {
                downloadFile()
            }
            else -> {
                finish()
            }
        }
    }

}
