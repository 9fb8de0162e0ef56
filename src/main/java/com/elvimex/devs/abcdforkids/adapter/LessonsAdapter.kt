/*
 * Shows the items of one lesson in a RecyclerView. When built for the alphabet, it plays them in
 * turn: every two seconds the next item is highlighted, the previous one cleared, and its name
 * spoken through AudioUtils. The highlight lives in each LessonDetails.color flag, which bindItem
 * reads to pick row colours, so the whole list is redrawn after each step. Tapping a row runs
 * onDestroy to stop the sequence, then passes the position and list to the ClickNotifier. Unless
 * onDestroy runs, the handler keeps posting steps until the end of the list.
 */
package com.elvimex.devs.abcdforkids.adapter

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elvimex.devs.abcdforkids.R
import com.elvimex.devs.abcdforkids.Utils.AudioUtils
import com.elvimex.devs.abcdforkids.model.LessonDetails

class LessonsAdapter(private val context: Context?, private val isAlphabet: Boolean, private val lessonsList: List<LessonDetails>?, private val listener: ClickNotifier?) : RecyclerView.Adapter<LessonsAdapter.ViewHolder>() {

    /**
     * Handler() binds to the looper of the thread that creates the adapter, so the posted steps
     * run on that thread and can update the adapter.
     */
    var handler: Handler
    /**
     * Index of the next item to highlight and speak, which equals the number of items already
     * played.
     */
    var count = 0
    private var runnable: Runnable? = null

    init {
        handler = Handler()
        if (isAlphabet)
            speakAlphabet()
    }

    /**
     * Each call schedules one step, and that step calls this method again, so the chain stops once
     * count reaches the list size. For example, with 3 items the steps at 2 s, 4 s and 6 s
     * highlight items 0, 1 and 2, and the following call returns at once.
     */
    private fun speakAlphabet() {
        if (count == lessonsList?.size)
            return
         runnable = Runnable {
            lessonsList?.get(count)?.color = true
            if (count > 0)
                lessonsList?.get(count - 1)?.color = false
            notifyDataSetChanged()
            AudioUtils.speakWord(lessonsList?.get(count)?.name)
            count++
            speakAlphabet()
        }
        handler.postDelayed(runnable!!, 2000)

    }

    override fun getItemCount(): Int = lessonsList!!.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(lessonsList!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.rv_item_lessons, parent, false)
        val holder = ViewHolder(view)
        view.setOnClickListener {
            this@LessonsAdapter.onDestroy()
            listener?.notify(holder.adapterPosition, lessonsList)
        }
        return holder

    }

    /**
     * Clears the highlight flag at the current and previous index and cancels the pending step,
     * leaving count where playback stopped.
     */
    fun onDestroy() {
        if (isAlphabet) {
            if (count < lessonsList?.size!!)
                lessonsList!![count].color = false
            if (count>0) {
                lessonsList!![count-1].color = false
            }
            handler.removeCallbacks(runnable!!)
        }

    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItem(lessonDetails: LessonDetails) {
            val tvLessonContent = itemView.findViewById(R.id.tv_lesson_content) as TextView
            tvLessonContent.text = lessonDetails.name
            if (lessonDetails.color) {
                tvLessonContent.setTextColor(itemView.context.resources.getColor(android.R.color.white))
                itemView.findViewById<ConstraintLayout>(R.id.cl).setBackgroundColor(itemView.context.resources.getColor(R.color.colorAccent))
            } else {
                // Rows are reused, so one no longer highlighted gets its own colours back.
                tvLessonContent.setTextColor(itemView.context.resources.getColor(android.R.color.black))
                itemView.findViewById<ConstraintLayout>(R.id.cl).setBackgroundColor(itemView.context.resources.getColor(android.R.color.white))
            }

        }
    }

    /**
     * Receives the tapped position together with the whole list, so the receiver looks up the item
     * itself.
     */
    interface ClickNotifier {
        fun notify(position: Int?, lessonDetails: List<LessonDetails>?)
    }


}
