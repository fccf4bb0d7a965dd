/*
 * Shows fee statistics on a screen with a titled toolbar and a back button. A card on the screen
 * opens InstallmentBatchActivity. Below it, a ViewPager2 driven by FeeStatPagerAdapter is linked
 * to a TabLayout whose first two tabs read Collected and Pending. setupAdapter looks up views by
 * id, so it runs only after setContentView.
 */
package com.talnenia.connect.admin.views.feestats.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.degust.connect.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.views.fees.activity.InstallmentBatchActivity
import com.talnenia.connect.admin.views.feestats.adapter.FeeStatPagerAdapter

class FeeStatsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fee_stats)

        // The toolbar is an included layout, so its title and back views are found inside the
        // tb_feesStats view.
        findViewById<View>(R.id.tb_feesStats).findViewById<TextView>(R.id.tvAdminToolbarHeading).text =
            "Fees Statistics"

        findViewById<View>(R.id.tb_feesStats).findViewById<LinearLayout>(R.id.btAdminToolbarBack)
            .setOnClickListener {
                // The back button does the same as the system back action.
                super.onBackPressed()
            }

        findViewById<MaterialCardView>(R.id.cdCollectFee).setOnClickListener {
            startActivity(Intent(this, InstallmentBatchActivity::class.java))
        }

        setupAdapter()
    }

    fun setupAdapter() {
        val fragmentAdapter = FeeStatPagerAdapter(this@FeeStatsActivity)

        findViewById<ViewPager2>(R.id.viewpager_admin_fees).adapter = fragmentAdapter
        // Keeps up to two pages on each side of the current one built, so switching tabs does not
        // recreate them.
        findViewById<ViewPager2>(R.id.viewpager_admin_fees).offscreenPageLimit = 2
        // The mediator names tabs by position, and any position beyond 1 gets no label. Tabs
        // appear only once attach() is called.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tab_admin_fees),
            findViewById<ViewPager2>(R.id.viewpager_admin_fees)
        ) { tab, position ->
            when (position) {
                0 -> {
                    tab.text = "Collected"
                }
                1 -> {
                    tab.text = "Pending"
                }
            }

        }.attach()
    }
}
