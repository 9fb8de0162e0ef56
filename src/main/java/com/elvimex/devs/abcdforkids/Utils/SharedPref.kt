/*
 * Gives static access to the app's private preferences file, which is named after the package. It
 * holds the accent, a speech flag, the downloaded data and its version. getInstance must be called
 * with a context before any getter or setter, because it fills the lateinit preferences and
 * editor. Each call rebinds both.
 */
package com.elvimex.devs.abcdforkids.Utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class SharedPref {

    companion object {

        @SuppressLint("CommitPrefEdits")
        lateinit var sharedPreferences: SharedPreferences
        lateinit var editor: SharedPreferences.Editor

        /**
         * getInstance returns this same object, but all state lives in the companion, not in the
         * instance.
         */
        var instance = SharedPref()

        const val IS_SPEAK = "isSpeak"
        const val ACCENT = "accent"
        const val DATA = "data"
        const val VERSION = "version"

        @SuppressLint("CommitPrefEdits")
        fun getInstance(context: Context?): SharedPref {
            initSP(context)
            return instance
        }

        @SuppressLint("CommitPrefEdits")
        private fun initSP(context: Context?) {
            this.sharedPreferences = context?.getSharedPreferences(
                context.packageName,
                Context.MODE_PRIVATE
            )!!
            // One editor is shared by all setters. Each apply queues its change to be written
            // asynchronously.
            this.editor = sharedPreferences.edit()
        }

        fun getAccent(): String {
            // When unset, the accent reads as "IN", the version as 0 and the speech flag as true.
            return sharedPreferences.getString(ACCENT, "IN")!!
        }

        fun setAccent(language: String) {
            editor.putString(ACCENT, language).apply()
        }

        fun getData(): String {
            return sharedPreferences.getString(DATA, "")!!
        }

        fun setData(data: String) {
            return editor.putString(DATA, data).apply()
        }

        fun getDataVersion(): Int {
            return sharedPreferences.getInt(VERSION, 0)
        }

        fun setDataVersion(version: Int) {
            return editor.putInt(VERSION, version).apply()
        }

        fun isSpeak(): Boolean {
            return sharedPreferences.getBoolean(IS_SPEAK, true)
        }

        fun setSpeak(isSpeak: Boolean) {
            return editor.putBoolean(IS_SPEAK, isSpeak).apply()
        }
    }
}
