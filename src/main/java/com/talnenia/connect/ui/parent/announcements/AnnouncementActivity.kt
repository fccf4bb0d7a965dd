/*
 * Fetches the organisation's announcements once when the screen is created and adds one inflated
 * row per announcement to a vertical container. The request runs off the main thread, and any
 * failure is passed to the shared error display. The subscription is held in a CompositeDisposable
 * that onDestroy clears, so a reply arriving late never touches a destroyed screen.
 */
package com.talnenia.connect.ui.parent.announcements

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.talnenia.connect.data.model.announcement.Announcement
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_announcement.*
import kotlinx.android.synthetic.main.item_announcement.view.*
import org.koin.android.ext.android.inject

/** The signed-in organisation's announcements, newest first. */
class AnnouncementActivity : AppCompatActivity() {

    private val apiInterface: ApiInterface by inject()
    private val utils: Utils by inject()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement)
        // The token and orgId come from Utils on each call. Work runs on the io scheduler and
        // results are delivered on the main thread, where the views may be changed.
        disposables.add(apiInterface.fetchAnnouncements(utils.getToken(), hashMapOf("orgId" to utils.getOrgId()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(it) }, { utils.showError(utils.errorMessage(it)) }))
    }

    private fun show(announcements: List<Announcement>) {
        // An empty list only shows the empty message. Rows are appended after any already in the
        // container, and show runs once per onCreate.
        tvAnnouncementsEmpty.visibility = if (announcements.isEmpty()) View.VISIBLE else View.GONE
        for (announcement in announcements) {
            val row = layoutInflater.inflate(R.layout.item_announcement, llAnnouncements, false)
            row.tvAnnouncementTitle.text = announcement.title
            row.tvAnnouncementDate.text = TimeUtility.getDate(announcement.created_at)
            row.tvAnnouncementText.text = announcement.description
            llAnnouncements.addView(row)
        }
    }

    override fun onDestroy() {
        // clear disposes the pending fetch, so neither callback runs after the activity is gone.
        disposables.clear()
        super.onDestroy()
    }
}
