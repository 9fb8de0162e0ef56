/*
 * Loads the lesson list from a JSON string kept in SharedPref, parses it with Gson, and keeps it
 * in companion fields that every instance of this view model shares. Two LiveData holders publish
 * the results: one for the whole list, one for the details of a single lesson. loadLessonList must
 * run before getLesson or getLessonType, because both read the companion cache. loadLesson must
 * run before getLesson, or the details have no holder to go to.
 */
package com.elvimex.devs.abcdforkids.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elvimex.devs.abcdforkids.Utils.SharedPref
import com.elvimex.devs.abcdforkids.model.LessonDetails
import com.elvimex.devs.abcdforkids.model.Lessons
import com.elvimex.devs.abcdforkids.model.Response

class LessonViewModel(application: Application) : AndroidViewModel(application) {

    private var lessonList: MutableLiveData<List<Lessons>>? = null
    private var lessons: MutableLiveData<List<LessonDetails>>? = null

    companion object {
        var data: List<Lessons>?   = null //cached lessons, to prevent loading data again.
        var version: Int? = null //version of the loaded data
    }

    /**
     * Parses only when the cache is null or empty. An empty stored string leaves both the cache
     * and the LiveData untouched.
     */
    private fun getLessonList() {
        if(data.isNullOrEmpty()) {
            SharedPref.getInstance(getApplication())
            val response = SharedPref.getData()
            if (response.isNotEmpty()) {
                val res: Response = Gson().fromJson<Response>(
                    response,
                    object : TypeToken<Response>() {}.type
                )
                data = res.data
                version = res.version
                SharedPref.setDataVersion(version!!)
                lessonList?.value = data
            }
        } else {
            lessonList?.value = data
        }
    }

    fun getLesson(pos: Int) {

        // A null cache sets the value to null; a pos outside the list throws
        // IndexOutOfBoundsException.
        lessons?.value  = data?.get(pos)?.value
    }

    fun getLessonType(pos: Int) : String? {

       return data?.get(pos)?.type
    }

    /**
     * Returns the version saved in SharedPref, not the companion field.
     */
    fun getVersion(): Int {
        SharedPref.getInstance(getApplication())
        return SharedPref.getDataVersion()
    }

    fun loadLesson() : LiveData<List<LessonDetails>>? {
        if (lessons == null) {
            lessons = MutableLiveData<List<LessonDetails>>()
        }
        return lessons
    }

    fun loadLessonList() : LiveData<List<Lessons>>? {
        if (lessonList == null) {
            lessonList = MutableLiveData<List<Lessons>>()
        }
        // Runs on every call, so observers get the cached list again. The value is set directly,
        // so callers must be on the main thread.
        getLessonList()

        return lessonList
    }
}
