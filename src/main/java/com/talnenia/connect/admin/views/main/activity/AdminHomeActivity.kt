/*
 * Sets up the admin home: a five-page pager of revenue views and the profile, tab labels read from
 * a string array, and buttons that each start one admin screen. Once the views are wired, it asks
 * whether the tutor owes a fee, and the answer may bring up the payment-due sheet over this
 * screen.
 */
package com.talnenia.connect.admin.views.main.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackActivity
import com.talnenia.connect.admin.views.tutorpayment.fragment.showPaymentDue
import kotlinx.android.synthetic.main.activity_admin_home.*

/** The admin's home: the revenue tabs and the way into the admin's own screens. */
class AdminHomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_home)
        vpAdminHome.adapter = com.talnenia.connect.admin.views.main.adapter.AdminHomePagerAdapter(this)
        val tabs = resources.getStringArray(R.array.revenue_tabs)
        // Tab labels are read from revenue_tabs by page index, so the array needs at least as many
        // entries as the adapter's five pages; otherwise labelling a tab fails with an index out
        // of range.
        com.google.android.material.tabs.TabLayoutMediator(tlAdminHome, vpAdminHome) { tab, position -> tab.text = tabs[position] }.attach()
        btnLeads.setOnClickListener { startActivity(Intent(this, com.talnenia.connect.admin.views.leads.activity.LeadsActivity::class.java)) }
        btnAdminFeedback.setOnClickListener { startActivity(Intent(this, AdminFeedbackActivity::class.java)) }
        findViewById<android.view.View>(R.id.btnAdminStudents).setOnClickListener {
            startActivity(android.content.Intent(this, com.talnenia.connect.admin.views.batch.activity.OrgStudentsActivity::class.java))
        }
        // the content and video screens; content opens the seeded folder
        btnAdminContent.setOnClickListener {
            startActivity(Intent(this, com.talnenia.connect.admin.views.content.activity.AdminContentListActivity::class.java).putExtra("folderid", "cf-1"))
        }
        // Each button maps to the screen class it starts with a plain Intent and no extras, so
        // adding a screen here needs only another pair.
        mapOf(btnAdminVideoClasses to com.talnenia.connect.admin.views.content.activity.AdminVideoContentActivity::class.java,
            btnAdminSections to com.talnenia.connect.admin.views.content.activity.VideoSectionListActivity::class.java,
            btnAdminLectures to com.talnenia.connect.admin.views.content.activity.VideoLectureListActivity::class.java).forEach { (button, screen) ->
            button.setOnClickListener { startActivity(Intent(this, screen)) }
        }
        findViewById<android.view.View>(R.id.btnFeeDashboard).setOnClickListener {
            startActivity(Intent(this, com.talnenia.connect.admin.views.feedashboard.activity.FeeDashboardActivity::class.java))
        }
        findViewById<android.view.View>(R.id.btnFeeStats).setOnClickListener {
            startActivity(Intent(this, com.talnenia.connect.admin.views.feestats.activity.FeeStatsActivity::class.java))
        }
        // This runs on every onCreate, so a recreated activity asks again. The observer is tied to
        // this activity's lifecycle, so the sheet only appears while the activity is active.
        showPaymentDue("tutor")
    }
}
