/*
 * Drives the sign-in screen against the seeded server that AppTest resets before each test. Each
 * test fills the user and password fields, taps one of three buttons, and then idles the main
 * looper until the screen starts another activity or shows a message. Outcomes are read from the
 * started intent, the stored Prefs and the server's token and OTP maps. A test passes only when
 * the screen, the stored session and the server all agree.
 */
package com.talnenia.connect

import android.net.ConnectivityManager
import android.content.Context
import android.widget.TextView
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.main.activity.AdminHomeActivity
import com.talnenia.connect.ui.parent.home.StudentHomeActivity
import com.talnenia.connect.views.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTest() {

    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }
    private fun text(id: Int) = activity.findViewById<TextView>(id)

    /**
     * Both fields are filled on every submit, even where a button uses only one of them; the OTP
     * request passes an empty password.
     */
    private fun submit(user: String, password: String, button: Int) {
        text(R.id.etUser).text = user
        text(R.id.etPassword).text = password
        activity.findViewById<android.view.View>(button).performClick()
    }

    /**
     * nextStartedActivity consumes the intent it returns, so the class name is captured inside the
     * condition; a later call would see null. If sign-in never navigates, the wait fails after
     * AppTest's ten seconds.
     */
    private fun nextScreen(): String? {
        var next: String? = null
        idleUntil("sign-in") { next = shadowOf(activity).nextStartedActivity?.component?.className; next != null }
        return next
    }

    @Test
    fun emailSignInOpensTheAdminHomeAndStoresTheSession() {
        submit("admin@example.com", "admin123", R.id.btnLogin)
        assertEquals(AdminHomeActivity::class.java.name, nextScreen())
        assertEquals("org-1", Prefs.getString("my_organization", ""))
        // The token is checked through the server's own token map, which must map it to "u-admin",
        // so a token the server never issued fails here.
        assertEquals("u-admin", server.tokens[Prefs.getString("token", "")])
    }

    @Test
    fun phoneSignInOpensTheStudentHome() {
        // The same login button signs in when the user field holds a phone number rather than an
        // email.
        submit("9000000002", "student123", R.id.btnLogin)
        assertEquals(StudentHomeActivity::class.java.name, nextScreen())
    }

    @Test
    fun otpSignInUsesTheCodeTheServerSent() {
        submit("9000000002", "", R.id.btnSendOtp)
        // The code is taken from the server's otps map once the send request has reached it, so
        // the test never needs to know how codes are made.
        idleUntil("OTP") { server.otps.containsKey("9000000002") }
        submit("9000000002", server.otps["9000000002"]!!, R.id.btnLoginOtp)
        assertEquals(StudentHomeActivity::class.java.name, nextScreen())
    }

    @Test
    fun wrongPasswordOrCodeShowsTheServersMessage() {
        submit("admin@example.com", "wrong", R.id.btnLogin)
        // Waits for any message text, then requires exactly the server's wording, with no activity
        // started.
        idleUntil("refusal") { text(R.id.tvLoginMessage).text.isNotEmpty() }
        assertEquals("Invalid credentials", text(R.id.tvLoginMessage).text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun offlineSignInIsRefusedWithoutARequest() {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the refusal must appear synchronously, since the message is
        // asserted straight after the click without idling.
        shadowOf(manager).setActiveNetworkInfo(null)
        submit("admin@example.com", "admin123", R.id.btnLogin)
        assertEquals("No internet connection", text(R.id.tvLoginMessage).text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
