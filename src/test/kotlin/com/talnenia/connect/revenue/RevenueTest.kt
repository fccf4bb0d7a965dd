/*
 * Drives the admin revenue, fee and product screens under Robolectric against the server's seeded
 * data. Each test signs in, opens a screen, waits for figures that arrive asynchronously and then
 * checks texts, colours, chart entries and the records the server holds. dayTab() is the shared
 * entry point; it returns the admin home together with its day-tab fragment. Other tabs are
 * selected through their TabLayout or ViewPager2 and then found by the chart id inside their
 * views. Several tests first trim server collections so that the expected figures do not depend on
 * today's date.
 */
package com.talnenia.connect.revenue

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.degust.connect.R
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.talnenia.connect.AppTest
import com.talnenia.connect.admin.views.feedashboard.activity.FeeDashboardActivity
import com.talnenia.connect.admin.views.main.activity.AdminHomeActivity
import com.talnenia.connect.admin.views.main.activity.ProductRevenueActivity
import com.talnenia.connect.admin.views.main.activity.TransactionsListActivity
import com.talnenia.connect.admin.views.main.fragment.PersonalInfoFragment
import com.talnenia.connect.admin.views.main.fragment.RevenueDayFragment
import com.talnenia.connect.admin.views.main.fragment.RevenueMonthFragment
import com.talnenia.connect.ui.parent.profile.ChangePasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.str
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RevenueTest : AppTest() {

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun Fragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Resolves the colour from the app's resources as a packed ARGB int, the same form that
     * currentTextColor returns.
     */
    private fun color(id: Int) = ContextCompat.getColor(RuntimeEnvironment.getApplication(), id)

    /**
     * findViewHolderForAdapterPosition only sees rows that have been laid out, so the list is
     * measured and laid out at 1080x4000 px first, which is tall enough to bind the few rows these
     * tests read.
     */
    private fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Signs in as the admin, opens the home screen and waits until a RevenueDayFragment has a
     * view; it returns the activity and that fragment.
     */
    private fun dayTab(): Pair<AdminHomeActivity, Fragment> {
        signIn("admin@example.com", "admin123")
        val home = Robolectric.buildActivity(AdminHomeActivity::class.java).setup().get()
        idleUntil("the day tab") { home.supportFragmentManager.fragments.any { it is RevenueDayFragment && it.view != null } }
        return home to home.supportFragmentManager.fragments.first { it is RevenueDayFragment }
    }

    @Test
    fun theDayTabShowsTodaysSalesAgainstYesterdayAndViewAllOpensADetailedList() {
        val (home, day) = dayTab()
        val recent = day.requireView().findViewById<RecyclerView>(R.id.rvRecentTransactions)
        // each figure has its own request: wait for them all
        idleUntil("the totals, comparisons and recent sales") {
            listOf(R.id.tvTotalRevenue, R.id.tvProductSold, R.id.tvNumCartItems, R.id.tvRevenueCompare, R.id.tvSellCompare).map { day.text(it) } ==
                listOf("₹1,950", "4", "3", "+290%", "+300%") && recent.adapter?.itemCount == 3
        }
        // A rise over yesterday is drawn in progress_color.
        assertEquals(color(R.color.progress_color), day.requireView().findViewById<TextView>(R.id.tvRevenueCompare).currentTextColor)
        val chart = day.requireView().findViewById<BarChart>(R.id.barChartRevenueDay)
        // Chart entries are indexed by hour of the day, 0 to 23, so index 10 holds the 10:00
        // sales.
        idleUntil("the chart") { chart.data.getDataSetByIndex(0).getEntryForIndex(10).y == 1200f }
        val hours = chart.data.getDataSetByIndex(0)
        // Hours 9, 10 and 14 hold 500, 1200 and 250, and the sum over all 24 entries is
        // 500+1200+250 = 1950, the day's total, so no other hour has any sales.
        assertEquals(listOf(500f, 1200f, 250f, 1950f), listOf(9, 10, 14).map { hours.getEntryForIndex(it).y } + listOf((0 until 24).sumOf { hours.getEntryForIndex(it).y.toDouble() }.toFloat()))

        day.requireView().findViewById<View>(R.id.btnViewAll).performClick()
        val listing = Robolectric.buildActivity(TransactionsListActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val list = listing.get()
        val rows = list.findViewById<RecyclerView>(R.id.rvTransactions)
        idleUntil("the full list") { rows.adapter?.itemCount == 3 }
        // The second row opens a details sheet, which shows the amount with two decimals, unlike
        // the whole-rupee totals on the tab.
        rows.row(1).performClick()
        idleUntil("the details sheet") { list.supportFragmentManager.findFragmentByTag("transaction")?.view != null }
        val sheet = list.supportFragmentManager.findFragmentByTag("transaction") as DialogFragment
        assertEquals(listOf("Meera Nair", "MN", "₹1,200.00", "Physics Video Course"),
            listOf(R.id.tvStudentName, R.id.tvStudentInitials, R.id.tvTransactionAmount, R.id.tvProductName).map { sheet.text(it) })
        // The initials are drawn in a fixed colour, #1C3385.
        assertEquals(Color.parseColor("#1C3385"), sheet.requireView().findViewById<TextView>(R.id.tvStudentInitials).currentTextColor)
        // the sheet comes back with the same sale when the screen is recreated
        listing.recreate()
        // listing.get() is read again after recreate() because the controller then holds a new
        // activity.
        idleUntil("the restored sheet") { listing.get().supportFragmentManager.findFragmentByTag("transaction")?.view != null }
        assertEquals("Meera Nair", listing.get().supportFragmentManager.findFragmentByTag("transaction")!!.text(R.id.tvStudentName))
    }

    @Test
    fun eachTabAndProductPageComesBackWithItsFiguresWhenItsScreenIsRecreated() {
        server.col("tutorFees").removeAll { true } // no subscription due, so no payment sheet over the tabs
        signIn("admin@example.com", "admin123")
        val home = Robolectric.buildActivity(AdminHomeActivity::class.java).setup()
        listOf(R.id.barChartRevenueDay, R.id.barChartRevenueWeek, R.id.barChartRevenueMonth, R.id.barChartRevenueYear).forEachIndexed { i, chartId ->
            fun total() = home.get().supportFragmentManager.fragments.firstOrNull { it.view?.findViewById<View>(chartId) != null }?.text(R.id.tvTotalRevenue).orEmpty()
            home.get().findViewById<TabLayout>(R.id.tlAdminHome).getTabAt(i)!!.select()
            idleUntil("tab $i's total") { total().isNotEmpty() }
            val before = total()
            // The total read before recreation is the one that must come back.
            home.recreate()
            idleUntil("tab $i showing $before again") { total() == before }
        }
        // The product page is opened straight from an intent carrying "productId" = "p-1".
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductRevenueActivity::class.java).putExtra("productId", "p-1")
        val product = Robolectric.buildActivity(ProductRevenueActivity::class.java, intent).setup()
        // Pager pages 0, 1 and 2 correspond to the spans listed here, and the units text ends with
        // the span's wording.
        listOf("this week", "this year", "today").forEachIndexed { i, span ->
            fun units() = product.get().findViewById<TextView>(R.id.tvUnitsSold).text.toString()
            product.get().findViewById<ViewPager2>(R.id.vpProductRevenue).currentItem = i
            idleUntil("the units sold $span") { units().endsWith(span) }
            val before = units()
            product.recreate()
            idleUntil("$before again") { units() == before }
        }
    }

    @Test
    fun theDayTabHandlesEachAnswerOnceAfterItsViewIsRecreated() {
        val (home, day) = dayTab()
        // Detaching destroys the fragment's view and attaching builds a new one on the same
        // fragment instance.
        home.supportFragmentManager.beginTransaction().detach(day).commitNow()
        home.supportFragmentManager.beginTransaction().attach(day).commitNow()
        day.requireView().findViewById<View>(R.id.tvNotifyStudents).performClick()
        idleUntil("the confirmation") { ShadowToast.getTextOfLatestToast() == "Notification sent" }
        // A single click and a single answer must give exactly one toast; if the answer were
        // handled once for the old view and once for the new one, this count would be 2.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun aTabWhoseFiguresCantBeFetchedDrawsNoInventedBars() {
        signIn("admin@example.com", "admin123")
        // With the tokens cleared, every tab's request is answered "Unauthorised".
        server.tokens.clear() // the session has ended on the server
        val home = Robolectric.buildActivity(AdminHomeActivity::class.java).setup().get()
        listOf(R.id.barChartRevenueDay, R.id.barChartRevenueWeek, R.id.barChartRevenueMonth, R.id.barChartRevenueYear).forEachIndexed { i, chartId ->
            home.findViewById<TabLayout>(R.id.tlAdminHome).getTabAt(i)!!.select()
            fun tab() = home.supportFragmentManager.fragments.firstOrNull { it.view?.findViewById<View>(chartId) != null }
            idleUntil("tab $i and the refusal") { tab() != null && ShadowToast.getTextOfLatestToast() == "Unauthorised" }
            val bars = tab()!!.requireView().findViewById<BarChart>(chartId).data.getDataSetByIndex(0)
            // The expected list is built with the chart's own entry count, so the test accepts any
            // number of bars as long as all of them are 0.
            assertEquals(List(bars.entryCount) { 0f }, (0 until bars.entryCount).map { bars.getEntryForIndex(it).y })
        }
    }

    @Test
    fun theMonthPageInFeesModeShowsThePendingFeesApartFromTheTotal() {
        // only today's fees, so that this month's figures don't depend on the date
        server.col("feePayments").removeAll { it.asJsonObject.get("daysAgo").asInt != 0 }
        server.col("feesDue").removeAll { it.asJsonObject.get("dueInDays").asInt != 0 }
        val (home, _) = dayTab()
        // The month page is built directly in "fees" mode and placed over the whole content area.
        val month = RevenueMonthFragment("fees")
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, month).commitNow()
        // Pending fees appear under tvProductSold (₹2,500) and the total under tvTotalRevenue
        // (₹7,500).
        idleUntil("the month's fee totals") { month.text(R.id.tvProductSold) == "₹2,500" && month.text(R.id.tvTotalRevenue) == "₹7,500" }
    }

    @Test
    fun aDayWithoutSalesHidesTheChartShowsNoItemsAndALossInRed() {
        // Removing today's purchases leaves yesterday's sales, so the comparison drops to -100%.
        server.col("purchases").removeAll { it.asJsonObject.get("daysAgo").asInt == 0 }
        val (_, day) = dayTab()
        idleUntil("the loss") { day.text(R.id.tvRevenueCompare) == "-100%" }
        assertEquals(color(R.color.admin_red_color), day.requireView().findViewById<TextView>(R.id.tvRevenueCompare).currentTextColor)
        idleUntil("the empty list and no chart") {
            // The no-items view is shown, while the chart, the textView7 label and View All are
            // hidden.
            listOf(R.id.llNoItemError, R.id.llChart, R.id.textView7, R.id.btnViewAll).map { day.shown(it) } == listOf(true, false, false, false)
        }
    }

    @Test
    fun notifyStudentsRemindsThoseWithItemsInTheirCart() {
        val (_, day) = dayTab()
        day.requireView().findViewById<View>(R.id.tvNotifyStudents).performClick()
        idleUntil("the confirmation") { ShadowToast.getTextOfLatestToast() == "Notification sent" }
        // The reminders go to exactly these two students, in this order.
        assertEquals(listOf("u-student2", "u-student3"), server.col("notifications").map { it.asJsonObject.str("userId") })
    }

    @Test
    fun theFeesDayPageShowsTodaysFeesPendingFeesChartAndPayments() {
        signIn("admin@example.com", "admin123")
        // ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, which by default
        // is the position, so "f2" is the page at position 2.
        val fees = Robolectric.buildActivity(FeeDashboardActivity::class.java).setup().get().supportFragmentManager
        idleUntil("the day page") { fees.findFragmentByTag("f2")?.view != null }
        val day = fees.findFragmentByTag("f2")!!
        idleUntil("the fee totals") { day.text(R.id.tvProductSold) == "₹2,500" && day.text(R.id.tvTotalRevenue) == "₹7,500" }
        // In fee mode the headings change to fee wording and the card materialCardView2Day is
        // hidden.
        assertEquals(listOf("Total Revenue", "Pending Fees"), listOf(R.id.tvHeadingTotalRevenueDay, R.id.tvHeadingProductSoldDay).map { day.text(it) })
        assertEquals(false, day.shown(R.id.materialCardView2Day))
        val chart = day.requireView().findViewById<BarChart>(R.id.barChartRevenueDay)
        val rows = day.requireView().findViewById<RecyclerView>(R.id.rvRecentTransactions)
        idleUntil("today's fee chart and payments") { chart.data.getDataSetByIndex(0).getEntryForIndex(12).y == 4500f && rows.adapter?.itemCount == 2 }
        // Hour 10 holds 3000 and hour 11 nothing; together with hour 12's 4500, the chart holds
        // 7500, the same as the total.
        assertEquals(listOf(3000f, 0f), listOf(10, 11).map { chart.data.getDataSetByIndex(0).getEntryForIndex(it).y })
        assertEquals(listOf("Meera Nair", "Ravi Kumar"), (0..1).map { rows.row(it).findViewById<TextView>(R.id.tvStudentName).text.toString() })
    }

    @Test
    fun aProductsRevenueFollowsTheChosenPeriod() {
        val (home, day) = dayTab()
        val recent = day.requireView().findViewById<RecyclerView>(R.id.rvRecentTransactions)
        idleUntil("the recent sales") { recent.adapter?.itemCount == 3 }
        // Tapping the product name in the third recent sale opens that product's page.
        recent.row(2).findViewById<View>(R.id.tvProductName).performClick()
        val product = Robolectric.buildActivity(ProductRevenueActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val units = product.findViewById<TextView>(R.id.tvUnitsSold)
        // The page opens on the week, its first pager page.
        idleUntil("the week") { units.text.toString() == "3 units sold this week" }
        assertEquals("Algebra Workbook", product.findViewById<TextView>(R.id.tvProductTitle).text.toString())
        val pager = product.findViewById<ViewPager2>(R.id.vpProductRevenue)
        // Page 2 is today.
        pager.currentItem = 2
        idleUntil("today's sales") { units.text.toString() == "3 units sold today" }
        // The custom-range fragment is matched by its simple class name, since its class is not
        // imported here.
        val custom = product.supportFragmentManager.fragments.first { it.javaClass.simpleName == "RevenueProductInfoCustomFragment" }
        custom.requireView().findViewById<View>(R.id.etDateRange).performClick()
        idleUntil("the picker") { product.supportFragmentManager.findFragmentByTag("Date Picker")?.view != null }
        val picker = product.supportFragmentManager.findFragmentByTag("Date Picker") as MaterialDatePicker<*>
        // The picker's constraints are read from its arguments under the key
        // "CALENDAR_CONSTRAINTS_KEY".
        val constraints = picker.requireArguments().getParcelable<CalendarConstraints>("CALENDAR_CONSTRAINTS_KEY")!!
        val now = System.currentTimeMillis()
        // The current time is valid and the same time a day later is not, so future days cannot be
        // picked.
        assertEquals(listOf(true, false), listOf(now, now + 86_400_000L).map { constraints.dateValidator.isValid(it) })
        // Confirming with the picker's default selection updates the text to the picked-days
        // wording.
        picker.requireView().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        idleUntil("the picked days") { units.text.toString() == "3 units sold in the picked days" }
    }

    @Test
    fun theProfileShowsTheAdminAndChangesTheirPasswordOnlyWithTheCurrentOne() {
        val (home, _) = dayTab()
        // Page 4 of the admin pager is the profile.
        home.findViewById<ViewPager2>(R.id.vpAdminHome).currentItem = 4
        idleUntil("the profile") { home.supportFragmentManager.fragments.any { it is PersonalInfoFragment && it.view != null && it.text(R.id.tvName).isNotEmpty() } }
        val profile = home.supportFragmentManager.fragments.first { it is PersonalInfoFragment }
        assertEquals(listOf("Asha Verma", "9000000001", "admin@example.com"), listOf(R.id.tvName, R.id.tvPhone, R.id.tvEmail).map { profile.text(it) })
        profile.requireView().findViewById<View>(R.id.btnChangePassword).performClick()
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        fun submit(current: String) {
            listOf(R.id.etCurrentPassword to current, R.id.etNewPassword to "fresh123", R.id.etConfirmPassword to "fresh123").forEach { (id, text) -> screen.findViewById<TextView>(id).text = text }
            screen.findViewById<View>(R.id.btnSavePassword).performClick()
        }
        // A wrong current password is refused with a toast; the correct one finishes the screen
        // and the server stores the new password.
        submit("wrong")
        idleUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Current password is incorrect" }
        submit("admin123")
        idleUntil("the change") { screen.isFinishing }
        assertEquals("fresh123", server.find("users", "u-admin")!!.str("password"))
    }

    @Test
    fun theWeekMonthAndYearTabsSumTheirRangesSalesPerWeekdayDayAndMonth() {
        val (home, _) = dayTab()
        val now = Calendar.getInstance()
        // Expected values are recomputed from the server's org-1 purchases, each one turned into
        // (daysAgo, its date counted back from now, amount).
        val sales = server.col("purchases").map { it.asJsonObject }.filter { it.str("orgId") == "org-1" }.map {
            Triple(it.get("daysAgo").asInt, (now.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -it.get("daysAgo").asInt) }, it.get("amount").asFloat)
        }
        // True only when every given calendar field matches today's.
        fun same(c: Calendar, vararg fields: Int) = fields.all { c.get(it) == now.get(it) }
        // the last seven days by weekday, this month by day, this year by month
        listOf<Triple<Int, Int, (Int, Calendar) -> Boolean>>(
            Triple(R.id.barChartRevenueWeek, Calendar.DAY_OF_WEEK) { d, _ -> d < 7 },
            Triple(R.id.barChartRevenueMonth, Calendar.DAY_OF_MONTH) { _, c -> same(c, Calendar.YEAR, Calendar.MONTH) },
            Triple(R.id.barChartRevenueYear, Calendar.MONTH) { _, c -> same(c, Calendar.YEAR) }
        ).forEachIndexed { i, (chartId, field, covers) ->
            home.findViewById<TabLayout>(R.id.tlAdminHome).getTabAt(i + 1)!!.select()
            // Week keeps sales under 7 days old, month keeps those in the current year and month,
            // and year keeps those in the current year.
            val sold = sales.filter { (d, c, _) -> covers(d, c) }
            val min = now.getActualMinimum(field)
            // One bar for each value of the field, indexed from its minimum. For example,
            // DAY_OF_WEEK runs 1..7, giving 7 bars with Sunday (1) at index 0; MONTH runs 0..11,
            // giving 12; DAY_OF_MONTH gives one bar per day of the current month.
            val bars = FloatArray(now.getActualMaximum(field) - min + 1).apply { sold.forEach { (_, c, amount) -> this[c.get(field) - min] += amount } }.toList()
            // Each sale amount is truncated to an int before summing, and Locale.US groups the
            // digits, so a sum of 1950 reads "₹1,950".
            val total = "₹%,d".format(Locale.US, sold.sumOf { it.third.toInt() })
            idleUntil("tab ${i + 1} to show $total and $bars") {
                val tab = home.supportFragmentManager.fragments.firstOrNull { it.view?.findViewById<View>(chartId) != null }
                val chart = tab?.requireView()?.findViewById<BarChart>(chartId)?.data?.getDataSetByIndex(0)
                // The whole list of entries is compared, so the number of bars and every value
                // must both match.
                tab?.text(R.id.tvTotalRevenue) == total && chart != null && (0 until chart.entryCount).map { chart.getEntryForIndex(it).y } == bars
            }
        }
    }
}
