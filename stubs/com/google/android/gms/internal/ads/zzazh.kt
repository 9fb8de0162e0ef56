// Stand-in for the Google Mobile Ads SDK's internal logger, not rebuilt here: logs to logcat.
package com.google.android.gms.internal.ads

import android.util.Log

class zzazh {
    companion object {
        @JvmStatic
        fun zzc(message: String?, throwable: Throwable?) {
            Log.e("Ads", message, throwable)
        }
    }
}
