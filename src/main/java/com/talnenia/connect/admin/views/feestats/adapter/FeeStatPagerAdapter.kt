/*
 * Feeds two FeeStatListFragment pages to a ViewPager2, telling each page through its arguments
 * which fees to list.
 */
package com.talnenia.connect.admin.views.feestats.adapter

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.feestats.fragment.FeeStatListFragment

/** The fee statistics' two pages: the collected fees, then the pending ones. */
class FeeStatPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 2

    /**
     * Position 0 asks for "paid", and every other position asks for "pending". As an argument, the
     * status survives when the pager recreates the fragment.
     */
    override fun createFragment(position: Int): Fragment =
        FeeStatListFragment().apply { arguments = bundleOf("status" to if (position == 0) "paid" else "pending") }
}
