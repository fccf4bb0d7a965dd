package com.talnenia.connect.register

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.mukesh.OtpView
import com.talnenia.connect.AppTest
import com.talnenia.connect.ui.parent.home.StudentHomeActivity
import com.talnenia.connect.views.login.LoginActivity
import com.talnenia.connect.views.selfonboarding.OrgBatchesActivity
import com.talnenia.connect.views.selfonboarding.RegisterStudentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.str
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegisterTest : AppTest() {

    private lateinit var controller: ActivityController<RegisterStudentActivity>
    private val activity get() = controller.get()
    private fun sheet() = activity.supportFragmentManager.findFragmentByTag("otp") as DialogFragment?
    private fun <T : View> inSheet(id: Int): T = sheet()!!.requireView().findViewById(id)
    private fun message() = activity.findViewById<TextView>(R.id.tvRegisterMessage).text.toString()
    private fun newUser(key: String, value: String) = server.col("users").map { it.asJsonObject }.single { it.str(key) == value }
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** EventBus outlives a test: the screen must stop listening. */
    @After
    fun closeScreen() {
        controller.pause().stop().destroy()
    }

    private fun open(cred: String) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btnRegister).performClick()
        controller = Robolectric.buildActivity(RegisterStudentActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        activity.findViewById<TextView>(R.id.etName).text = "Nina"
        activity.findViewById<TextView>(R.id.etCred).text = cred
        activity.findViewById<TextView>(R.id.etPassword).text = "pw123"
    }

    private fun register(accept: Boolean) {
        activity.findViewById<View>(R.id.btnRegister).performClick()
        idleUntil("the terms") { activity.supportFragmentManager.findFragmentByTag("terms")?.view != null }
        val terms = activity.supportFragmentManager.findFragmentByTag("terms")!!.requireView()
        terms.findViewById<CheckBox>(R.id.cb).isChecked = accept
        terms.findViewById<View>(R.id.btContinue).performClick()
    }

    /** Accepts the terms, waits for the sheet and enters the code the server sent. */
    private fun verify(cred: String) {
        register(true)
        idleUntil("the OTP sheet") { sheet()?.view != null }
        inSheet<OtpView>(R.id.otp_view).setText(server.otps[cred])
    }

    /** The verified animation plays, the sheet closes and the batches screen opens. */
    private fun batchesScreen(): OrgBatchesActivity {
        val sheetView = sheet()!!.requireView()
        idleUntil("the sheet to close") { later(1); sheet() == null }
        assertEquals(View.VISIBLE, sheetView.findViewById<View>(R.id.llAnimation).visibility)
        val batches = Robolectric.buildActivity(OrgBatchesActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        idleUntil("the batches") { batches.findViewById<RecyclerView>(R.id.rvOrgBatches).childCount == 3 }
        return batches
    }

    @Test
    fun registerByPhoneChooseABatchAndOpenTheHome() {
        open("9111111111")
        verify("9111111111")
        assertEquals("Enter the OTP we sent to your mobile number ending in 1111", inSheet<TextView>(R.id.tvPhoneText).text.toString())
        val batches = batchesScreen()
        val rows = batches.findViewById<RecyclerView>(R.id.rvOrgBatches)
        fun tap(pos: Int) = rows.getChildAt(pos).findViewById<View>(R.id.mcvContainer).performClick().also { idleUntil("layout") { true } }
        fun checked() = (0..2).map { rows.getChildAt(it).findViewById<CompoundButton>(R.id.rbBatch).isChecked }
        assertEquals("Bright Minds Academy", rows.getChildAt(0).findViewById<TextView>(R.id.tvOrg).text.toString())
        tap(0); tap(1)
        assertEquals(listOf(false, true, false), checked())
        tap(1)
        assertEquals(listOf(false, false, false), checked())
        tap(2)
        batches.findViewById<View>(R.id.btnContinue).performClick()
        idleUntil("the home") { shadowOf(batches).nextStartedActivity?.component?.className == StudentHomeActivity::class.java.name }
        assertEquals("[\"b-3\"]", newUser("phone", "9111111111").get("batchInterest").toString())
    }

    @Test
    fun registerByEmail() {
        open("nina@example.com")
        verify("nina@example.com")
        assertEquals("Enter the OTP we sent you", inSheet<TextView>(R.id.tvPhoneText).text.toString())
        batchesScreen()
        assertEquals("Nina", newUser("email", "nina@example.com").str("name"))
    }

    @Test
    fun uncheckedTermsKnownUsersAndWrongCodesStopRegistration() {
        open("9000000002")
        register(false)
        assertEquals("Accept the terms to register", message())
        register(true)
        idleUntil("the check") { message().isNotEmpty() }
        assertEquals("This account already exists: sign in instead", message())
        assertTrue(server.otps.isEmpty())

        activity.findViewById<TextView>(R.id.etCred).text = "9111111111"
        register(true)
        idleUntil("the OTP sheet") { sheet()?.view != null }
        inSheet<OtpView>(R.id.otp_view).setText("0000")
        assertEquals(View.VISIBLE, inSheet<View>(R.id.progress).visibility)
        idleUntil("the refusal") { inSheet<View>(R.id.progress).visibility == View.GONE }
        assertEquals("Invalid OTP", message())

        val resend = inSheet<View>(R.id.btnResend)
        assertFalse(resend.isEnabled)
        later(45)
        server.otps.clear()
        resend.performClick()
        idleUntil("a new code and sheet") { sheet()?.view != null && server.otps.isNotEmpty() }
        inSheet<OtpView>(R.id.otp_view).setText(server.otps["9111111111"])
        batchesScreen()
    }
}
