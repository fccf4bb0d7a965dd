/*
 * Checks the admin fee dashboard, the transaction list, the fee statistics, the bank-details sheet
 * and the payment-due sheets of the admin and student homes. Tests first change server fixtures
 * through set, such as day offsets counted from today, then open an activity signed in and wait
 * with idleUntil for the asynchronous figures. Sheets are found as DialogFragments by tag, in the
 * activity's or the fragment's child fragment manager. Some cases recreate an activity and check
 * that a sheet comes back with the same content or flags. The chart case reaches each fragment's
 * lazily created view model by reflection and posts chart data straight into its LiveData.
 */
package com.talnenia.connect.fees

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.github.mikephil.charting.charts.BarChart
import com.talnenia.connect.AppTest
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart.RangedData
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeWeekFragment
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeYearFragment
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.admin.views.feedashboard.activity.FeeDashboardActivity
import com.talnenia.connect.admin.views.feedashboard.activity.LatestTransactionListActivity
import com.talnenia.connect.admin.views.fees.activity.InstallmentBatchActivity
import com.talnenia.connect.admin.views.feestats.activity.FeeStatsActivity
import com.talnenia.connect.admin.views.main.activity.AdminHomeActivity
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import com.talnenia.connect.ui.parent.home.StudentHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class FeesTest : AppTest() {
    /**
     * Signs in, then creates, starts and resumes the activity; the account defaults to the admin.
     */
    private fun <T : Activity> open(type: Class<T>, email: String = "admin@example.com", password: String = "admin123"): T {
        signIn(email, password)
        return Robolectric.buildActivity(type).setup().get()
    }

    /**
     * Null when no fragment has that tag, for example after the sheet was dismissed.
     */
    private fun FragmentActivity.sheet(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun Fragment.sheet(tag: String) = childFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.list(id: Int) = findViewById<RecyclerView>(id)
    /**
     * Lays the list out in a 1080 by 4000 pixel box, then maps each adapter position to its
     * holder's view; the !! throws if a row did not fit and was not laid out.
     */
    private fun RecyclerView.rows() = let { list ->
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }
    /**
     * Overwrites a numeric field of a stored document; the document must exist.
     */
    private fun set(collection: String, id: String, field: String, value: Int) = server.find(collection, id)!!.addProperty(field, value)

    @Test
    fun feeDashboardMonthShowsTheServersSumsAndTransactions() {
        set("feePayments", "fp-3", "daysAgo", 400)
        set("feesDue", "fd-2", "dueInDays", 400)
        val month = open(FeeDashboardActivity::class.java).supportFragmentManager.findFragmentByTag("f0")!!
        // Bars are indexed by day of month from zero, so day 1 is index 0.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // each figure has its own request; the chart's placeholder may be shorter than the month
        idleUntil("month figures") {
            val view = month.view ?: return@idleUntil false
            view.list(R.id.rvRecentTransactions).adapter?.itemCount == 2 &&
                listOf(R.id.tvTotalRevenue, R.id.tvPendingFees).map { view.text(it) } == listOf("₹7,500.00", "₹2,500.00") &&
                runCatching { view.findViewById<BarChart>(R.id.barChartFeeMonth).data.getDataSetByIndex(0).getEntryForIndex(today - 1).y }.getOrNull() == 7500f
        }
        val view = month.requireView()
        // The second transaction opens the details sheet in the month fragment's child fragment
        // manager.
        view.list(R.id.rvRecentTransactions).rows()[1].performClick()
        idleUntil("details") { month.sheet("feeTransaction")?.view != null }
        assertEquals("Ravi Kumar", month.sheet("feeTransaction")!!.requireView().text(R.id.tvStudentName))
        view.findViewById<View>(R.id.tvNotifyStudents).performClick()
        idleUntil("reminder") { ShadowToast.getTextOfLatestToast() == "Reminder sent to 1 student(s)" }
        view.findViewById<View>(R.id.btnViewAll).performClick()
        // Builds the full list from the intent that the view-all button started.
        val all = Robolectric.buildActivity(LatestTransactionListActivity::class.java, shadowOf(month.requireActivity()).nextStartedActivity).setup().get()
        idleUntil("all of the month") { all.window.decorView.list(R.id.rvTransactions).adapter?.itemCount == 2 }
    }

    @Test
    fun weekAndYearChartsOfFewerPointsDrawTheOtherPointsAsNothing() {
        val dashboard = open(FeeDashboardActivity::class.java)
        // Pages 1 and 3 are the week and year charts, each with its own fragment class and chart
        // id.
        listOf(Triple(1, FeeWeekFragment::class.java, R.id.barChartFeeWeek), Triple(3, FeeYearFragment::class.java, R.id.barChartFeeYear)).forEach { (page, type, id) ->
            dashboard.findViewById<ViewPager2>(R.id.viewPagerFee).currentItem = page
            idleUntil("page $page") { dashboard.supportFragmentManager.findFragmentByTag("f$page")?.view != null }
            val fragment = dashboard.supportFragmentManager.findFragmentByTag("f$page")!!
            // Reads the view model through its lazy delegate field by reflection, because the
            // fragment class does not expose it.
            val lazy = type.getDeclaredField("feeDashboardViewModel\$delegate").apply { isAccessible = true }
            val chart = ((lazy.get(fragment) as Lazy<*>).value as FeeDashboardViewModel).fetchFeeTransChartResponse()
            (chart as MutableLiveData).value = RespFetchFeeTransChart(listOf(RangedData("Sun", 500.0), RangedData("Mon", 700.0)))
            val bars = fragment.requireView().findViewById<BarChart>(id).data.getDataSetByIndex(0)
            // Two points are given and five bars are read: bars past the data are drawn at zero,
            // so the bars are 500, 700, 0, 0, 0.
            assertEquals(listOf(500f, 700f, 0f, 0f, 0f), (0 until 5).map { bars.getEntryForIndex(it).y })
        }
    }

    @Test
    fun theDetailsAndBankSheetsComeBackAfterARecreate() {
        signIn("admin@example.com", "admin123")
        val transactions = Robolectric.buildActivity(LatestTransactionListActivity::class.java, android.content.Intent().putExtra("date_range", "thisMonth")).setup()
        val rows = transactions.get().window.decorView.list(R.id.rvTransactions)
        // The elvis binds tighter than the comparison, so this is (itemCount ?: 0) > 0.
        idleUntil("transactions") { rows.adapter?.itemCount ?: 0 > 0 }
        val row = rows.rows()[0].apply { performClick() }
        idleUntil("details") { transactions.get().sheet("feeTransaction")?.view != null }
        val details = transactions.recreate().get().sheet("feeTransaction")!!.requireView()
        // The recreated sheet shows the same student name and payment date as the clicked row.
        assertEquals(listOf(R.id.tvStudentName, R.id.tvPaymentDate).map { row.text(it) }, listOf(R.id.tvStudentName, R.id.tvPaymentDate).map { details.text(it) })

        val installments = Robolectric.buildActivity(InstallmentBatchActivity::class.java).setup()
        // The bank-details sheet opens by itself when this activity starts.
        idleUntil("bank details sheet") { installments.get().sheet("paymentInfo")?.view != null }
        val form = installments.recreate().get().sheet("paymentInfo")!!.requireView()
        idleUntil("layout") { true }
        form.findViewById<View>(R.id.tvSave).performClick()
        // After a recreate, saving the blank form still marks the account number as Mandatory.
        assertEquals("Mandatory", form.findViewById<EditText>(R.id.etAccountNumber).error)
    }

    @Test
    fun feeStatisticsListCollectedAndPendingFees() {
        val stats = open(FeeStatsActivity::class.java)
        fun names(page: String) = (stats.supportFragmentManager.findFragmentByTag(page)?.view as RecyclerView?)?.rows()?.map { it.text(R.id.tvStudentName) }
        idleUntil("both pages") { names("f0")?.size == 3 && names("f1")?.size == 2 }
        assertEquals(listOf("Meera Nair", "Ravi Kumar", "Arjun Singh"), names("f0"))
        assertEquals(listOf("Arjun Singh", "Ravi Kumar"), names("f1"))
        stats.findViewById<View>(R.id.cdCollectFee).performClick()
        assertEquals(InstallmentBatchActivity::class.java.name, shadowOf(stats).nextStartedActivity.component!!.className)
    }

    @Test
    fun bankDetailsSheetMarksBlankFieldsAndStoresAFullForm() {
        val activity = open(InstallmentBatchActivity::class.java)
        idleUntil("bank details sheet") { activity.sheet("paymentInfo")?.view != null }
        val form = activity.sheet("paymentInfo")!!.requireView()
        val fields = listOf(R.id.etAccountNumber, R.id.etIfsc, R.id.etBeneficiary).map { form.findViewById<EditText>(it) }
        listOf("001234567890", "HDFC0000123", "Bright Minds Academy").forEachIndexed { i, text ->
            form.findViewById<View>(R.id.tvSave).performClick()
            // Each save marks the next field still blank: the first save marks the account number,
            // and once it is filled the IFSC gets the error.
            assertEquals("Mandatory", fields[i].error)
            fields[i].setText(text)
        }
        // Nothing is stored while any field is blank.
        assertEquals(0, server.col("bankAccounts").size())
        form.findViewById<View>(R.id.tvSave).performClick()
        // The sheet is dismissed once the account is stored.
        idleUntil("stored account") { activity.sheet("paymentInfo") == null }
        val stored = server.col("bankAccounts")[0].asJsonObject
        // The account type defaults to "Saving Account" and the account starts unapproved.
        assertEquals(listOf("org-1", "001234567890", "Saving Account", "HDFC0000123", "Bright Minds Academy", "false"),
            listOf("orgId", "accountNumber", "accountType", "ifsc", "beneficiary", "approved").map { stored.get(it).asString })
    }

    @Test
    fun tutorPaymentDueSheetShowsTheBreakUpAndPaysNothing() {
        set("tutorFees", "tf-1", "dueInDays", 3)
        val home = open(AdminHomeActivity::class.java)
        idleUntil("payment-due sheet") { home.sheet("paymentDue")?.view != null }
        val sheet = home.sheet("paymentDue")!!.requireView()
        // The pay button shows the sum 3000 + 87 = 3087, where 87 is 2.9% of 3000.
        assertEquals(listOf("3 day(s)", "Amount: 3000.0", "Internet charges: 87.0", "Pay ₹3087.0"),
            listOf(R.id.tvDays, R.id.tvActualAmount, R.id.tvGSTAmount, R.id.tvPayNow).map { sheet.text(it) })
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.imgClose).visibility)
        sheet.findViewById<View>(R.id.tvPayNow).performClick()
        idleUntil("payment screen") { shadowOf(home).peekNextStartedActivity() != null }
        val intent = shadowOf(home).nextStartedActivity
        // Pay stores a payment order on the server; its id must reach the payment screen along
        // with the tutor fee id.
        val order = server.col("paymentOrders")[0].asJsonObject.get("_id").asString
        assertEquals(listOf(order, "tf-1"), listOf("razorpayOrderId", "tutorfeeId").map { intent.getStringExtra(it) })
        val payment = Robolectric.buildActivity(TutorPaymentActivity::class.java, intent).setup().get()
        // With no payment made, the screen reports the order as not completed.
        assertEquals("Payment not completed for order $order", payment.window.decorView.text(R.id.tvPaymentStatus))
    }

    @Test
    fun aStudentsSheetShowsCentsUnderACommaLocaleAndClosedBeforeThePayAnswerStaysClosed() {
        val locale = Locale.getDefault()
        // The German locale writes decimals with a comma; the sheet must still show a dot, and the
        // finally block restores the old default.
        Locale.setDefault(Locale.GERMANY)
        try {
            set("feesDue", "fd-2", "dueInDays", 3)
            server.find("feesDue", "fd-2")!!.apply { addProperty("isStudentPayable", true); addProperty("charges", 2.95) }
            val home = open(StudentHomeActivity::class.java, "ravi@example.com", "student123")
            idleUntil("payment-due sheet") { home.sheet("paymentDue")?.view != null }
            val sheet = home.sheet("paymentDue")!!.requireView()
            // The student sheet shows both figures with two decimals.
            assertEquals(listOf("Amount: 2914.04", "Internet charges: 85.97"), listOf(R.id.tvActualAmount, R.id.tvGSTAmount).map { sheet.text(it) })
            synchronized(server) { // the server answers once the sheet is closed
                sheet.findViewById<View>(R.id.tvPayNow).performClick()
                sheet.findViewById<View>(R.id.imgClose).performClick()
            }
            idleUntil("the order") { server.col("paymentOrders").size() == 1 }
            val answered = System.currentTimeMillis() + 500
            // Waits half a second past the stored order so that the server's answer has arrived.
            idleUntil("the answer") { System.currentTimeMillis() > answered }
            // The sheet was closed before the answer came, so no payment screen starts.
            assertEquals(null, shadowOf(home).nextStartedActivity)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun anOverdueSheetComesBackAfterARecreateStillNotClosable() {
        set("feesDue", "fd-2", "dueInDays", -2)
        signIn("ravi@example.com", "student123")
        val home = Robolectric.buildActivity(StudentHomeActivity::class.java).setup()
        idleUntil("payment-due sheet") { home.get().sheet("paymentDue")?.view != null }
        val restored = home.recreate().get().sheet("paymentDue")!!
        assertEquals("Please resume the service after your payment\nHappy Learning!", restored.requireView().text(R.id.tvTitle))
        // The sheet comes back after the recreate with its overdue title and still cannot be
        // cancelled.
        assertEquals(false, restored.isCancelable)
    }

    @Test
    fun anOverdueStudentFeeCannotBeClosed() {
        set("feesDue", "fd-2", "dueInDays", -2)
        val home = open(StudentHomeActivity::class.java, "ravi@example.com", "student123")
        idleUntil("payment-due sheet") { home.sheet("paymentDue")?.view != null }
        val sheet = home.sheet("paymentDue")!!.requireView()
        assertEquals("Please resume the service after your payment\nHappy Learning!", sheet.text(R.id.tvTitle))
        // An overdue fee hides the close button.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.imgClose).visibility)
        home.sheet("paymentDue")!!.requireDialog().onBackPressed()
        shadowOf(home.mainLooper).idle()
        // Back on the dialog does not dismiss it.
        assertEquals(true, home.sheet("paymentDue")?.dialog?.isShowing)
        sheet.findViewById<View>(R.id.tvPayNow).performClick()
        idleUntil("payment screen") { shadowOf(home).peekNextStartedActivity() != null }
        // Pay starts the payment screen with the fee's id in "studentfeeid".
        assertEquals("fd-2", shadowOf(home).nextStartedActivity.getStringExtra("studentfeeid"))
    }
}
