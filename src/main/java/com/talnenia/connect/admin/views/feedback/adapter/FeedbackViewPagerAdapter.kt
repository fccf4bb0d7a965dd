/*
 * Builds the survey's pages for a ViewPager2 by position, one new fragment per call.
 */
package com.talnenia.connect.admin.views.feedback.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.views.feedback.fragment.*

/** The survey's 11 pages: the start page, questions one to nine, and the finish page. */
class FeedbackViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount() = 11

    // Positions 0 to 10 map one to one. The else branch serves 10, the finish page, since
    // getItemCount stops the pager there.
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> FeedbackStartFragment()
        1 -> FeedbackFragmentOne()
        2 -> FeedbackFragmentTwo()
        3 -> FeedbackFragmentThree()
        4 -> FeedbackFragmentFour()
        5 -> FeedbackFragmentFive()
        6 -> FeedbackFragmentSix()
        7 -> FeedbackFragmentSeven()
        8 -> FeedbackFragmentEight()
        9 -> FeedbackFragmentNine()
        else -> FeedbackFinishFragment()
    }
}
