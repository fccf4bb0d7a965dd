/*
 * Walks student self-registration from the login screen to the batch list and the student home,
 * checking texts on screen and the records left in the test server. open() builds the register
 * screen from the intent that login started and fills in the form. register() answers the terms
 * sheet and, once the terms are accepted, waits for the OTP sheet. enter() types a code and
 * batchesScreen() follows the verified sheet to OrgBatchesActivity. Each test must call open()
 * first, because closeScreen() uses the controller it sets.
 */
package com.talnenia.connect.register

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.mukesh.OtpView
import com.talnenia.connect.AppTest
import com.talnenia.connect.ui.parent.home.StudentHomeActivity
import com.talnenia.connect.views.login.LoginActivity
import com.talnenia.connect.views.selfonboarding.OrgBatchesActivity
import com.talnenia.connect.views.selfonboarding.RegisterStudentActivity
import org.junit.After
import org.junit.Assert.*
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

    /**
     * Set only in open(); if a test never calls it, closeScreen() fails because the lateinit
     * property is not initialized.
     */
    private lateinit var controller: ActivityController<RegisterStudentActivity>
    /**
     * A getter rather than a stored value, so after controller.recreate() it returns the new
     * activity instance.
     */
    private val activity get() = controller.get()
    private fun fragment(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)
    /**
     * Looks only inside the fragment tagged "otp" and throws a NullPointerException if that sheet
     * is not showing.
     */
    private fun <T : View> inSheet(id: Int): T = fragment("otp")!!.requireView().findViewById(id)
    private fun message() = activity.findViewById<TextView>(R.id.tvRegisterMessage).text.toString()
    /**
     * single() throws unless exactly one user has that value, so each lookup also asserts that
     * registration created no duplicate.
     */
    private fun newUser(key: String, value: String) = server.col("users").map { it.asJsonObject }.single { it.str(key) == value }
    /**
     * Advances the main looper's clock by the given time and runs whatever delayed tasks fall due
     * within it.
     */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** EventBus outlives a test: the screen must stop listening. */
    @After
    fun closeScreen() {
        controller.pause().stop().destroy()
    }

    private fun open(cred: String) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btnRegister).performClick()
        // The register screen is built from the intent the login button actually started, so it
        // receives whatever that intent carries.
        controller = Robolectric.buildActivity(RegisterStudentActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        activity.findViewById<TextView>(R.id.etName).text = "Nina"
        activity.findViewById<TextView>(R.id.etCred).text = cred
        activity.findViewById<TextView>(R.id.etPassword).text = "pw123"
    }

    /** Answers the terms; once accepted, waits for the OTP sheet. */
    private fun register(accept: Boolean) {
        activity.findViewById<View>(R.id.btnRegister).performClick()
        idleUntil("the terms") { fragment("terms")?.view != null }
        fragment("terms")!!.requireView().findViewById<CheckBox>(R.id.cb).isChecked = accept
        fragment("terms")!!.requireView().findViewById<View>(R.id.btContinue).performClick()
        // The wait accepts either outcome, so an account that already exists returns here with a
        // message and no sheet; after a refusal nothing is awaited and the caller reads the
        // message directly.
        if (accept) idleUntil("the OTP sheet or a message") { fragment("otp")?.view != null || message().isNotEmpty() }
    }

    private fun enter(code: String?) = inSheet<OtpView>(R.id.otp_view).setText(code)

    /** The verified animation plays, the sheet closes and the batches screen opens. */
    private fun batchesScreen(): OrgBatchesActivity {
        // The view is captured before the sheet closes, so its animation layout can still be
        // checked once the fragment is gone.
        val sheet = fragment("otp")!!.requireView()
        // Each check moves the clock on by 1 second, giving the sheet's delayed close a chance to
        // run.
        idleUntil("the sheet to close") { later(1); fragment("otp") == null }
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.llAnimation).visibility)
        val batches = Robolectric.buildActivity(OrgBatchesActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The seeded server data yields three batches, and the test taps through all three below.
        idleUntil("the batches") { batches.findViewById<RecyclerView>(R.id.rvOrgBatches).childCount == 3 }
        return batches
    }

    @Test
    fun registerByPhoneChooseABatchAndOpenTheHome() {
        open("9111111111")
        register(true)
        assertEquals("Enter the OTP we sent to your mobile number ending in 1111", inSheet<TextView>(R.id.tvPhoneText).text.toString())
        // After recreation, inSheet() finds the restored sheet, which must still address the same
        // phone ending.
        controller.recreate() // e.g. rotated: the sheet comes back, the code still goes to that phone
        assertEquals("Enter the OTP we sent to your mobile number ending in 1111", inSheet<TextView>(R.id.tvPhoneText).text.toString())
        enter(server.otps["9111111111"])
        val batches = batchesScreen()
        val rows = batches.findViewById<RecyclerView>(R.id.rvOrgBatches)
        fun tap(pos: Int) = rows.getChildAt(pos).findViewById<View>(R.id.mcvContainer).performClick().also { idleUntil("layout") { true } }
        fun checked() = (0..2).map { rows.getChildAt(it).findViewById<CompoundButton>(R.id.rbBatch).isChecked }
        assertEquals("Bright Minds Academy", rows.getChildAt(0).findViewById<TextView>(R.id.tvOrg).text.toString())
        // Choosing a second row unchecks the first, so exactly one batch is chosen at a time.
        tap(0); tap(1)
        assertEquals(listOf(false, true, false), checked())
        tap(1) // stays chosen
        assertEquals(listOf(false, true, false), checked())
        tap(2)
        batches.findViewById<View>(R.id.btnContinue).performClick()
        idleUntil("the home") { shadowOf(batches).nextStartedActivity?.component?.className == StudentHomeActivity::class.java.name }
        // Only the last batch tapped, "b-3", is saved as the new user's batch interest.
        assertEquals("[\"b-3\"]", newUser("phone", "9111111111").get("batchInterest").toString())
    }

    @Test
    fun registerByEmail() {
        open("nina@example.com")
        register(true)
        assertEquals("Enter the OTP we sent you", inSheet<TextView>(R.id.tvPhoneText).text.toString())
        enter(server.otps["nina@example.com"])
        batchesScreen()
        assertEquals("Nina", newUser("email", "nina@example.com").str("name"))
    }

    @Test
    fun uncheckedTermsKnownUsersAndWrongCodesStopRegistration() {
        open("9000000002")
        register(false)
        assertEquals("Accept the terms to register", message())
        register(true)
        // An existing account is refused before any code is issued, so no OTP is recorded.
        assertEquals("This account already exists: sign in instead", message())
        assertTrue(server.otps.isEmpty())

        activity.findViewById<TextView>(R.id.etCred).text = "9111111111"
        register(true)
        enter("0000")
        // The progress view is visible right after a wrong code is entered and hidden once the
        // refusal arrives; the refusal text is shown on the screen, not in the sheet.
        assertEquals(View.VISIBLE, inSheet<View>(R.id.progress).visibility)
        idleUntil("the refusal") { inSheet<View>(R.id.progress).visibility == View.GONE }
        assertEquals("Invalid OTP", message())

        val resend = inSheet<View>(R.id.btnResend)
        // Resend starts disabled; 45 seconds of looper time are enough for it to work again.
        assertFalse(resend.isEnabled)
        later(45)
        // The OTP map is cleared so that the wait below only passes on a newly issued code.
        server.otps.clear()
        resend.performClick()
        idleUntil("a new code and sheet") { fragment("otp")?.view != null && server.otps.isNotEmpty() }
        enter(server.otps["9111111111"])
        batchesScreen()
    }
}
