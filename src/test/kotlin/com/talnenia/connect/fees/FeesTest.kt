package com.talnenia.connect.fees

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.talnenia.connect.AppTest
import com.talnenia.connect.admin.views.fees.activity.InstallmentBatchActivity
import com.talnenia.connect.admin.views.feestats.activity.FeeStatsActivity
import com.talnenia.connect.admin.views.main.activity.AdminHomeActivity
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import com.talnenia.connect.ui.parent.home.StudentHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class FeesTest : AppTest() {
    private fun <T : Activity> open(type: Class<T>, email: String = "admin@example.com", password: String = "admin123"): T {
        signIn(email, password)
        return Robolectric.buildActivity(type).setup().get()
    }

    private fun FragmentActivity.sheet(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun RecyclerView.rows() = let { list ->
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }
    private fun inDays(days: Int) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis() + days * 86_400_000L)

    @Test
    fun feeStatisticsListCollectedAndPendingFees() {
        val stats = open(FeeStatsActivity::class.java)
        fun names(page: String) = (stats.supportFragmentManager.findFragmentByTag(page)?.view as RecyclerView?)?.rows()?.map { it.text(R.id.tvStudentName) }
        idleUntil("both pages") { names("f0")?.size == 4 && names("f1")?.size == 2 }
        assertEquals(listOf("Arjun Singh", "Meera Nair", "Ravi Kumar", "Meera Nair"), names("f0"))
        assertEquals(listOf("Ravi Kumar", "Arjun Singh"), names("f1"))
        stats.findViewById<View>(R.id.cdCollectFee).performClick()
        assertEquals(InstallmentBatchActivity::class.java.name, shadowOf(stats).nextStartedActivity.component!!.className)
    }

    @Test
    fun bankDetailsSheetMarksBlankFieldsAndStoresAFullForm() {
        val activity = open(InstallmentBatchActivity::class.java)
        idleUntil("bank details sheet") { activity.sheet("paymentInfo")?.view != null }
        val form = activity.sheet("paymentInfo")!!.requireView()
        fun save() = form.findViewById<View>(R.id.tvSave).performClick().also { idleUntil("save") { true } }
        fun field(id: Int) = form.findViewById<EditText>(id)
        save()
        assertEquals("Mandatory", field(R.id.etAccountNumber).error)
        field(R.id.etAccountNumber).setText("001234567890")
        save()
        assertEquals("Mandatory", field(R.id.etIfsc).error)
        field(R.id.etIfsc).setText("HDFC0000123")
        save()
        assertEquals("Mandatory", field(R.id.etBeneficiary).error)
        assertEquals(0, server.col("bankAccounts").size())
        field(R.id.etBeneficiary).setText("Bright Minds Academy")
        save()
        idleUntil("stored account") { activity.sheet("paymentInfo") == null }
        val stored = server.col("bankAccounts")[0].asJsonObject
        assertEquals(listOf("org-1", "001234567890", "Saving Account", "HDFC0000123", "Bright Minds Academy", "false"),
            listOf("orgId", "accountNumber", "accountType", "ifsc", "beneficiary", "approved").map { stored.get(it).asString })
    }

    @Test
    fun tutorPaymentDueSheetShowsTheBreakUpAndPaysNothing() {
        server.find("tutorFees", "tf-1")!!.addProperty("dueDate", inDays(3))
        val home = open(AdminHomeActivity::class.java)
        idleUntil("payment-due sheet") { home.sheet("paymentDue")?.view != null }
        val sheet = home.sheet("paymentDue")!!.requireView()
        assertEquals(listOf("3 day(s)", "Amount: 3000.0", "Internet charges: 87.0", "Pay ₹3087.0"),
            listOf(R.id.tvDays, R.id.tvActualAmount, R.id.tvGSTAmount, R.id.tvPayNow).map { sheet.text(it) })
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.imgClose).visibility)
        sheet.findViewById<View>(R.id.tvPayNow).performClick()
        idleUntil("payment screen") { shadowOf(home).peekNextStartedActivity() != null }
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(server.col("paymentOrders")[0].asJsonObject.get("_id").asString, intent.getStringExtra("razorpayOrderId"))
        assertEquals("tf-1", intent.getStringExtra("tutorfeeId"))
        val payment = Robolectric.buildActivity(TutorPaymentActivity::class.java, intent).setup().get()
        assertEquals("Payment not completed for order " + intent.getStringExtra("razorpayOrderId"), payment.window.decorView.text(R.id.tvPaymentStatus))
    }

    @Test
    fun anOverdueStudentFeeCannotBeClosed() {
        server.find("studentFees", "sf-5")!!.addProperty("dueDate", inDays(-2))
        val home = open(StudentHomeActivity::class.java, "ravi@example.com", "student123")
        idleUntil("payment-due sheet") { home.sheet("paymentDue")?.view != null }
        val sheet = home.sheet("paymentDue")!!.requireView()
        assertEquals("Please resume the service after your payment\nHappy Learning!", sheet.text(R.id.tvTitle))
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.imgClose).visibility)
        sheet.findViewById<View>(R.id.tvPayNow).performClick()
        idleUntil("payment screen") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals("sf-5", shadowOf(home).nextStartedActivity.getStringExtra("studentfeeid"))
    }
}
