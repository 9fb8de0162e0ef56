/*
 * Shows the entries of one lesson in a RecyclerView and opens a detail screen when one is tapped.
 * Once the view exists, the fragment finds its views, wires the home button, then observes the
 * LiveData from LessonViewModel.loadLesson before calling getLesson for the stored position. Each
 * list that arrives rebuilds both the layout manager and the adapter. Taps come back through the
 * adapter's ClickNotifier and swap in LessonDetailsFragment on the back stack, while the home
 * button finishes the host activity.
 */
package com.elvimex.devs.abcdforkids.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvimex.devs.abcdforkids.R
import com.elvimex.devs.abcdforkids.Utils.Constants
import com.elvimex.devs.abcdforkids.adapter.LessonsAdapter
import com.elvimex.devs.abcdforkids.model.LessonDetails
import com.elvimex.devs.abcdforkids.viewmodel.LessonViewModel

/**
 * position 0 selects a 4-column grid and the adapter's true flag; any other value uses a vertical
 * list. The value is also handed on to LessonDetailsFragment. It is kept in the arguments, so a
 * fragment that the framework recreates gets it back.
 */
class LessonFragment(position: Int = 0): Fragment(), LessonsAdapter.ClickNotifier, View.OnClickListener {

    init { arguments = Bundle().apply { putInt(Constants.POSITION, position) } }
    val position get() = arguments!!.getInt(Constants.POSITION)

    var recyclerView: RecyclerView? = null
    var homeIv: ImageView? = null
    val model by viewModels<LessonViewModel>()
    lateinit var adapter: LessonsAdapter

    /**
     * The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and a
     * fresh one is added when the view is recreated. If loadLesson returns null, the safe call
     * skips observing and no list is ever shown.
     */
    private fun initObserver(pos: Int){
        model.loadLesson()?.observe(viewLifecycleOwner, Observer {
            setupRecyclerView(it)
        })
        model.getLesson(pos)
    }

    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.rv_lesson_details)
        homeIv = view.findViewById(R.id.iv_home)
    }

    private fun setClickListener(){
        homeIv?.setOnClickListener(this)
    }

    private fun setupRecyclerView(lessons: List<LessonDetails>){
         if(position == Constants.ALPHABET){
             recyclerView?.layoutManager = GridLayoutManager(context, 4)
         }else{
             recyclerView?.layoutManager = LinearLayoutManager(context)
         }
        // This is the only place the lateinit adapter is assigned, so onDestroy can reach it only
        // after at least one list has arrived.
        adapter = LessonsAdapter(context, (position == Constants.ALPHABET), lessons, this)
        recyclerView?.adapter = adapter
    }

    /**
     * The parameter position is the tapped item and shadows the property, so this.position is used
     * to pass on the fragment's own lesson position.
     */
    override fun notify(position: Int?, lessonDetails: List<LessonDetails>?) {
        // commitAllowingStateLoss lets the replace run even after the activity has saved its
        // state, at the cost that the transaction can be lost if that state is restored.
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.container, LessonDetailsFragment(position, lessonDetails, this.position))
            ?.addToBackStack(null)?.commitAllowingStateLoss()
    }

    override fun onClick(v: View?) {
        if(v?.id == R.id.iv_home){
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lesson, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        setClickListener()
        initObserver(position)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the grid variant gets cleanup, which matches the true flag given to LessonsAdapter
        // in setupRecyclerView.
        if(position == Constants.ALPHABET){
            adapter.onDestroy()
        }
    }
}
