/*
 * Wraps one shared TextToSpeech engine in static calls. initTTS must run first: it creates the
 * engine, and after a successful init it applies the saved accent and reports true through the
 * Consumer. speakWord, stopTTS and changeLanguage all use that engine.
 */
package com.elvimex.devs.abcdforkids.Utils

import android.content.Context
import android.os.Build
import android.speech.tts.TextToSpeech
import java.util.Locale

class AudioUtils {

    companion object {

        private lateinit var mTTS: TextToSpeech
        var isInitialize = false

        fun changeLanguage(context: Context?) {
            stopTTS()
            setLanguage(context)
        }

        fun initTTS(context: Context?, consumer: Consumer<Boolean>) {
            mTTS = TextToSpeech(context?.applicationContext,
                TextToSpeech.OnInitListener { status ->
                    if (status != TextToSpeech.ERROR) {
                        setLanguage(context)
                        isInitialize = true
                        consumer.onConsume(isInitialize)
                    }
                })
        }

        private fun setLanguage(context: Context?) {
            SharedPref.getInstance(context?.applicationContext)
            // Builds an English locale whose country part is the stored accent, so SharedPref is
            // first bound to the application context.
            mTTS.setLanguage(Locale("en", SharedPref.getAccent()))
        }

        fun speakWord(speech: String?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH drops any pending speech, so each new word cuts off the one before
                // it.
                mTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null, null)
            } else {
                mTTS.speak(speech, TextToSpeech.QUEUE_FLUSH, null)
            }
        }

        fun  stopTTS() {
            if (mTTS.isSpeaking) {
                mTTS.stop()
            }
        }
    }
}
