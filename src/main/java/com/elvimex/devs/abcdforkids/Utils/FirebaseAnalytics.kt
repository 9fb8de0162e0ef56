/*
 * Logs Firebase Analytics events by name, using the application context that MyApplication stores.
 * Lesson events are sent without any parameters.
 */
package com.elvimex.devs.abcdforkids.Utils

import android.os.Bundle
import com.elvimex.devs.abcdforkids.MyApplication

class FirebaseAnalytics {

    companion object {
        private fun setEvent(key: String, bundle: Bundle?) {
            val firebaseAnalytics =
                com.google.firebase.analytics.FirebaseAnalytics.getInstance(MyApplication.instance)
            firebaseAnalytics.logEvent(key, bundle)
        }

        fun logEventLesson(key: String) {
            setEvent(key, null)
        }
    }
}
