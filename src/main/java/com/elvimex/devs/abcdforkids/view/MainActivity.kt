/*
 * Home screen that lists lesson types in a two-column grid and offers share, rate, feedback and
 * database-update actions. The update runs as two stages that share isDbUpdate and one progress
 * dialog. checkForDatabaseUpdate resets the flag and runs FileDownloader in check mode (true). Its
 * notify callback either starts downloadFile, which sets the flag and runs FileDownloader again
 * with false, or shows a result dialog. The no-internet popup reports its buttons through
 * onConsume, where retry starts the check again.
 */
package com.elvimex.devs.abcdforkids.view

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvimex.devs.abcdforkids.R
import com.elvimex.devs.abcdforkids.Utils.Consumer
import com.elvimex.devs.abcdforkids.Utils.FileDownloader
import com.elvimex.devs.abcdforkids.Utils.Utility
import com.elvimex.devs.abcdforkids.adapter.LessonTypeAdapter
import com.elvimex.devs.abcdforkids.model.Lessons
import com.elvimex.devs.abcdforkids.viewmodel.LessonViewModel

class MainActivity : AppCompatActivity(), View.OnClickListener,
    PopupMenu.OnMenuItemClickListener, Consumer<Any?>, FileDownloader.Notifier {

    /**
     * Created in onCreate, so it exists before any menu action can show it.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * This is false during the version check and true once the file download has started.
     * downloadFile uses it to tell the two notify(true) calls apart.
     */
    var isDbUpdate: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setClickListener()
        initProgressDialog()
        initObserver()
    }

    private fun initProgressDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.checking))
        progressDialog.setCancelable(false)
    }

    private fun initObserver() {
        // The delegate is scoped to the activity, so the same LessonViewModel instance comes back
        // across configuration changes even though the property is local.
        val model by viewModels<LessonViewModel>()
        // Each emitted list replaces the adapter wholesale instead of updating the existing one.
        model.loadLessonList()?.observe(this, Observer {
            setupRecyclerView(it)
        })
    }

    private fun setupRecyclerView(lessonList: List<Lessons>) {
        val rv = findViewById<RecyclerView>(R.id.rv_lesson_type)
        rv.layoutManager = GridLayoutManager(this, 2)
        rv.adapter = LessonTypeAdapter(this, lessonList)
    }

    private fun setClickListener() {
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_option).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_share) {
            shareApp()
        }
        // The two checks are independent, but the ids differ, so at most one branch runs per
        // click.
        if (v?.id == R.id.iv_option) {
            val menu = PopupMenu(this, findViewById(R.id.iv_option))
            menu.menuInflater.inflate(R.menu.main_menu, menu.menu)
            menu.setOnMenuItemClickListener(this)
            menu.show()
        }
    }

    private fun shareApp() {
        // ACTION_SEND with the text/plain type lets any installed app that accepts shared text
        // handle it.
        val i = Intent()
        i.action = Intent.ACTION_SEND
        i.putExtra(
            Intent.EXTRA_TEXT,
            "Hey check out this app: https://play.google.com/store/apps/details?id=com.example.abcdforkids"
        )
        i.type = "text/plain"
        startActivity(i)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.rate) {
            rate()
        }
        if (item?.itemId == R.id.feedback) {
            feedback()
        }
        if (item?.itemId == R.id.update_database) {
            checkForDatabaseUpdate()
        }
        // It returns true for every item, including unmatched ones, which marks the click as
        // consumed.
        return true
    }

    private fun rate() {
        // The market scheme needs a store app; without one, startActivity throws
        // ActivityNotFoundException, which is caught below.
        val uri =
            Uri.parse("market://details?id=${packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()

        }
    }

    private fun feedback() {
        // With ACTION_SENDTO and mailto data, only email clients match the intent.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data =
            Uri.parse("mailto:feedback@abcdforkids.example?subject=Feedback")
        try {
            startActivity(emailIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "unable to find email app", Toast.LENGTH_LONG).show()
        }
    }

    private fun checkForDatabaseUpdate() {
        if (Utility.networkAvailable(this)) {
            showProgressDialog()
            // Resetting the flag makes the next notify(true) mean "download due" rather than
            // "download finished".
            isDbUpdate = false
            FileDownloader(this, this, true).execute()
        }
        else {
            // The activity is passed as the Consumer, so the popup's button choice returns through
            // onConsume.
            Utility.showPopup(
                this, getString(R.string.no_internet),
                getString(R.string.internet_connection_required), getString(R.string.ok),
                getString(R.string.retry), this
            )
        }
    }

    private fun showProgressDialog(){
        progressDialog.show()
    }

    private fun dismissProgressDialog(){
        progressDialog.dismiss()
    }

    private fun downloadFile(){
        // For example, after the check reports an update, notify(true) arrives with the flag false
        // and the download starts. When the download completes, notify(true) arrives with the flag
        // true and the success dialog shows.
        if(!isDbUpdate) {
            if (Utility.networkAvailable(this)) {
                isDbUpdate = true
                // The dialog opened by the check stays up, and only its message changes for the
                // download stage.
                progressDialog.setMessage(getString(R.string.downloading))
                FileDownloader(this, this, false).execute()
            } else {
                // The check left the progress dialog open, so it is closed here before the popup
                // appears.
                dismissProgressDialog()
                Utility.showPopup(
                    this, getString(R.string.no_internet),
                    getString(R.string.internet_connection_required), getString(R.string.ok),
                    getString(R.string.retry), this
                )
            }
        }
        else{
            showMessageDialog(getString(R.string.successfully_downloaded))
        }
    }

    private fun showMessageDialog(message: String) {
        // Every result dialog closes the progress dialog first, so no path leaves it spinning.
        dismissProgressDialog()
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
            .setCancelable(true)
        builder.setPositiveButton(
            getString(R.string.ok)
        ) { dialog, id -> dialog.dismiss() }
        val alertDialog = builder.create()
        // title is the activity's own title property.
        alertDialog.setTitle(title)
        alertDialog.show()
    }

    override fun onConsume(o: Any?) {
        // The cast expects a Boolean from the popup and forwards it to the typed overload.
        onConsume(o as Boolean)
    }

    fun onConsume(isOkBtn: Boolean) {
        // Any choice other than the OK button runs the whole check again from the start.
        if (!isOkBtn) {
            checkForDatabaseUpdate()
        }
    }

    /**
     * true means a download is due or has finished, depending on isDbUpdate. false means the
     * database is already current, or, once isDbUpdate is set, that the download failed.
     */
    override fun notify(isDownload: Boolean) {
        // The flag stays true after a download until the next check resets it, so later false
        // results are read as download failures only within that same flow.
        if(isDownload){
            downloadFile()
        }
        else if(isDbUpdate){
            showMessageDialog(getString(R.string.we_could_not_download_resources))
        }
        else{
            showMessageDialog(getString(R.string.you_have_latest_db))
        }
    }
}
