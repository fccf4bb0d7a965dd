/*
 * Supplies the admin home's five pages to a ViewPager2: four revenue views (day, week, month and
 * year), each given the "revenue" mode, and the profile last.
 */
package com.talnenia.connect.admin.views.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.main.fragment.PersonalInfoFragment
import com.talnenia.connect.admin.views.main.fragment.RevenueDayFragment
import com.talnenia.connect.admin.views.main.fragment.RevenueMonthFragment
import com.talnenia.connect.admin.views.main.fragment.RevenueWeekFragment
import com.talnenia.connect.admin.views.main.fragment.RevenueYearFragment

/** The admin home's pages: the revenue of the day, week, month and year, and the profile. */
class AdminHomePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * Must match the number of labels AdminHomeActivity reads from revenue_tabs.
     */
    override fun getItemCount() = 5

    /**
     * Positions outside 0 to 3 fall through to the profile, so adding a page means raising the
     * count and adding a branch before else.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> RevenueDayFragment("revenue")
        1 -> RevenueWeekFragment("revenue")
        2 -> RevenueMonthFragment("revenue")
        3 -> RevenueYearFragment("revenue")
        else -> PersonalInfoFragment()
    }
}
