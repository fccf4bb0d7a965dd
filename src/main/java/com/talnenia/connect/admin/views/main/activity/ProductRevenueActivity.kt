/*
 * Shows one product's revenue on three tabbed pages (week, year and a custom range) and keeps the
 * heading in step with the tab on screen. The pages report their figures through EventBus. Each
 * event is stored under its period, and the heading is redrawn from the event matching the
 * selected tab, both when an event arrives and when the page changes. Events are only received
 * between onStart and onStop.
 */
package com.talnenia.connect.admin.views.main.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.degust.connect.R
import com.google.android.material.tabs.TabLayoutMediator
import com.talnenia.connect.admin.views.main.fragment.RevenueProductInfoCustomFragment
import com.talnenia.connect.admin.views.main.fragment.RevenueProductInfoWeekFragment
import com.talnenia.connect.admin.views.main.fragment.RevenueProductInfoYearFragment
import com.talnenia.connect.utils.events.RevenueProductInfoEvent
import kotlinx.android.synthetic.main.activity_product_revenue.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One product's revenue ("productId") for the week, the year or a picked range; the heading shows
 * the product and the units sold that the selected tab reports.
 */
class ProductRevenueActivity : AppCompatActivity() {

    /**
     * This list is both the tab labels and the keys of latest, so an event's period must be
     * spelled exactly "Week", "Year" or "Custom" to reach the heading.
     */
    private val periods = listOf("Week", "Year", "Custom")
    /**
     * Holds the newest event per period; a later event for the same period replaces the earlier
     * one.
     */
    private val latest = HashMap<String, RevenueProductInfoEvent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_revenue)
        val productId = intent.getStringExtra("productId") ?: ""
        vpProductRevenue.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = periods.size
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> RevenueProductInfoWeekFragment(productId)
                1 -> RevenueProductInfoYearFragment(productId)
                else -> RevenueProductInfoCustomFragment(productId)
            }
        }
        TabLayoutMediator(tlProductRevenue, vpProductRevenue) { tab, position -> tab.text = periods[position] }.attach()
        vpProductRevenue.registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = show()
        })
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProductInfo(event: RevenueProductInfoEvent) {
        latest[event.period] = event
        show()
    }

    private fun show() {
        // Returns without touching the heading until the selected tab's period has had an event.
        val event = latest[periods[vpProductRevenue.currentItem]] ?: return
        tvProductTitle.text = event.productName
        val span = when (event.period) {
            "Week" -> getString(R.string.revenue_this_week)
            "Year" -> getString(R.string.revenue_this_year)
            else -> getString(if (event.isChanged) R.string.revenue_picked_days else R.string.revenue_today)
        }
        // unitsSold both picks the plural form and fills its first argument, and span fills the
        // second. For example, 1 unit on the Year tab gives the singular form with 1 and the
        // this-year phrase.
        tvUnitsSold.text = resources.getQuantityString(R.plurals.revenue_units_sold, event.unitsSold, event.unitsSold, span)
    }
}
