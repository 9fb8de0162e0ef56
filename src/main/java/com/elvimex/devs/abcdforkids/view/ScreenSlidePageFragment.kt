/*
 * Shows one lesson page: the word as text and, depending on the lesson type, a second caption and
 * a picture. The constructor values go into the arguments bundle and are read back through the two
 * getters. Once the view exists, onViewCreated binds the widgets and then showData picks a branch:
 * alphabet and other types load a picture through Glide, while months use a fixed board drawable
 * and skip any loading. The fragment is its own Glide listener, and both callbacks hide the
 * loader, so the loader disappears whether the picture arrives or fails.
 */
package com.elvimex.devs.abcdforkids.view

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.elvimex.devs.abcdforkids.R
import com.elvimex.devs.abcdforkids.Utils.Constants
import com.elvimex.devs.abcdforkids.model.LessonDetails

// The values are kept in the arguments, so a fragment that the framework recreates gets them back.
class ScreenSlidePageFragment(lessonDetails: LessonDetails? = null, lessonType: Int = 0) : Fragment(),
    RequestListener<Drawable> {

    init { arguments = Bundle().apply { putSerializable("details", lessonDetails); putInt("type", lessonType) } }
    /**
     * Read back from the arguments on every access instead of being stored, and cast to a nullable
     * type because the default constructor stores null.
     */
    val lessonDetails get() = arguments!!.getSerializable("details") as LessonDetails?
    val lessonType get() = arguments!!.getInt("type")

    /**
     * Assigned in initViews during onViewCreated; touching these earlier throws an
     * uninitialized-property error.
     */
    lateinit var wordIv: ImageView
    lateinit var wordTv: TextView
    lateinit var dayTv: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_screen_slide_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // Must come after initViews, because showData writes into the widgets it binds.
        showData();
    }

    private fun fetchImage(url: String) {
        FirebaseApp.initializeApp(context!!)
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference
        // The argument is a bare name, so "cat" resolves to ABCD/cat.jpg in the default storage
        // bucket.
        val imagesRef: StorageReference = storageRef.child("ABCD/$url.jpg")
        // A resolved download Uri goes to showImage, whose Glide callbacks hide the loader; on
        // failure the trace is printed and only the loader is hidden, so the picture stays empty.
        imagesRef.getDownloadUrl().addOnSuccessListener(OnSuccessListener<Uri?> { uri -> showImage(uri) })
            .addOnFailureListener(OnFailureListener { exception ->
                exception.printStackTrace()
                dismissProgressBar()
            })
    }

    private fun dismissProgressBar() {
        // Looked up by id on each call; the check skips layouts that have no loader, and pages whose
        // view is gone before their image arrives.
        if (view?.findViewById<ProgressBar>(R.id.loader) != null) {
            view!!.findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
        }
    }

    private fun initViews(view: View) {
        wordIv = view.findViewById(R.id.iv_word)
        wordTv = view.findViewById(R.id.tv_word)
        dayTv = view.findViewById(R.id.tv_day)
    }

    @SuppressLint("SetTextI18n")
    private fun showData() {
        val word = lessonDetails?.word
        wordTv.text = word
        var link: String? = null
        if (lessonType == Constants.ALPHABET) {
            dayTv.visibility = View.VISIBLE
            // For a name "A" this gives "A" and "a" split by four non-breaking spaces, which
            // neither collapse nor let the line wrap between the two letters.
            dayTv.text = lessonDetails?.name + "\u00a0\u00a0\u00a0\u00a0" + lessonDetails?.name?.toLowerCase()
            dayTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34f)
            link = lessonDetails?.url
        } else if (lessonType == Constants.MONTHS) {
            dayTv.visibility = View.VISIBLE
            dayTv.text = lessonDetails?.day
            // No Glide request runs in this branch, so the loader is hidden here directly and the
            // early return skips showImage.
            wordIv.setImageDrawable(resources.getDrawable(R.drawable.board))
            dismissProgressBar()
            val monthTV = view!!.findViewById<TextView>(R.id.tv_month)
            monthTV.text = word
            return
        } else link = lessonDetails?.url

        showImage(link)
    }

    private fun showImage(url: Any?) {
        // The parameter is Any? so both a String link and a Uri from fetchImage can be passed;
        // DATA keeps the fetched source data in Glide's disk cache.
        Glide.with(activity!!).load(url).listener(this)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(wordIv)
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable?>?,
        isFirstResource: Boolean
    ): Boolean {
        dismissProgressBar()
        // Returning true marks the failure as handled here, so Glide does not apply its own error
        // handling to the target.
        return true
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable?>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        dismissProgressBar()
        wordIv.setImageDrawable(resource)
        // Returning true stops Glide from setting the image itself, which is why the drawable is
        // set on wordIv just above.
        return true
    }
}
