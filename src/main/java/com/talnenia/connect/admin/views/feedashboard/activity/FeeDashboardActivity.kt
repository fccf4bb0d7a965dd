/*
 * Shows the fee dashboard: it sets the toolbar heading, makes the whole toolbar a back control,
 * and links a tab row to a pager whose pages come from FeeDashboardPagerAdapter, with tabs titled
 * by position.
 */
package com.talnenia.connect.admin.views.feedashboard.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.degust.connect.R
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.views.feedashboard.adapter.FeeDashboardPagerAdapter
import kotlinx.android.synthetic.main.activity_fee_dashboard.*

class FeeDashboardActivity : AppCompatActivity() {

    private val tabTitles = listOf("Month", "Week", "Day", "Year")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_dashboard)

        // Runs after setContentView, because the synthetic view references and findViewById calls
        // need the inflated layout.
        setupUI()
    }

    private fun setupUI() {
        findViewById<View>(R.id.admin_toolbar).findViewById<TextView>(R.id.tvAdminToolbarHeading).text =
            getString(R.string.fee_dashboard)
        findViewById<View>(R.id.admin_toolbar).setOnClickListener {
            super.onBackPressed()
        }

        viewPagerFee.adapter = FeeDashboardPagerAdapter(this)
        viewPagerFee.offscreenPageLimit = 3

        // tabTitles needs an entry for every pager position, or this callback throws
        // IndexOutOfBoundsException.
        TabLayoutMediator(tabLayoutFee, viewPagerFee) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }
}
