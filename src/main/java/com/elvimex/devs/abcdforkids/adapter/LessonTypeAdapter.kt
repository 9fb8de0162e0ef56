/*
 * Lists lesson categories in a RecyclerView, each row showing the category name and an image Glide
 * loads from the lesson's URL. A tap logs the category type to analytics and opens LessonActivity,
 * passing only the row's adapter position under Constants.POSITION, not the lesson itself.
 */
package com.elvimex.devs.abcdforkids.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elvimex.devs.abcdforkids.R
import com.elvimex.devs.abcdforkids.Utils.Constants
import com.elvimex.devs.abcdforkids.Utils.FirebaseAnalytics
import com.elvimex.devs.abcdforkids.model.Lessons
import com.elvimex.devs.abcdforkids.view.LessonActivity
import com.elvimex.devs.abcdforkids.view.MainActivity

class LessonTypeAdapter(val context: MainActivity, private val lessonList: List<Lessons>) : RecyclerView.Adapter<LessonTypeAdapter.ViewHolder>() {


    override fun getItemCount(): Int {
        return lessonList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(lessonList[position])

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.rv_item_lession_type, parent, false)
        val holder = ViewHolder(view)
        // The listener is attached once per created view and reads holder.adapterPosition at click
        // time, so it follows whatever item the recycled holder is bound to at that moment.
        view.setOnClickListener {
            FirebaseAnalytics.logEventLesson(lessonList[holder.adapterPosition].type!!)
            val intent = Intent(context, LessonActivity::class.java)
            intent.putExtra(Constants.POSITION, holder.adapterPosition)
            context.startActivity(intent)

        }
        return holder
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var lesson: Lessons
        fun bindItems(lesson: Lessons) {
            this.lesson = lesson
            val ivLessonType = itemView.findViewById(R.id.iv_lesson_type) as ImageView
            val tvLessonType = itemView.findViewById(R.id.tv_lesson_type) as TextView
            tvLessonType.text = lesson.type

            // DiskCacheStrategy.DATA keeps the downloaded source bytes on disk rather than the
            // resized result, so binding the same URL again can skip the network.
            Glide.with(itemView.context)
                    .load(lesson.url)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(ivLessonType)
        }
    }


}
