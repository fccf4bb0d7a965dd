package com.talnenia.connect

import android.os.Looper
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.repository.UserRepository
import org.junit.After
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** The real App, Koin and Retrofit against the stand-in server, reset to its seed for each test. */
abstract class AppTest {
    lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.shared().also { it.reset() }
        Prefs.putString("base_url", server.url)
        host.startProviders()
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /** Signs in through UserRepository and stores the session as the sign-in screen does. */
    fun signIn(email: String, password: String) {
        val response = get<UserRepository>().makeLoginOnServer(email, password, "loginviaemail")!!.blockingGet()
        Prefs.putString("token", response.token)
        Prefs.putString("my_organization", response.user.organisations.first()._id)
    }

    fun idleUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }
}
