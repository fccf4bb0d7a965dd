package com.talnenia.connect.admin.views.feedashboard.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeMonthFragment
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeWeekFragment
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeYearFragment
import com.talnenia.connect.admin.views.main.fragment.RevenueDayFragment

/** The fee dashboard's pages in the activity's tab order: Month, Week, Day (the revenue Day tab in fees mode), Year. */
class FeeDashboardPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 4

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> FeeMonthFragment()
        1 -> FeeWeekFragment()
        2 -> RevenueDayFragment("fees")
        else -> FeeYearFragment()
    }
}
