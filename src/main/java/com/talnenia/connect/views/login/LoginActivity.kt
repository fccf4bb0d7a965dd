/*
 * All three buttons read the same user field. The password button picks email or phone login by
 * whether the text has an "@". The OTP buttons first ask the server for a code, then log in with
 * it. A successful login stores the token and the first organisation id in Prefs, which Utils
 * reads for later requests, then replaces this screen with the admin or student home. All requests
 * share one CompositeDisposable that is disposed with the activity.
 */
package com.talnenia.connect.views.login

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.main.activity.AdminHomeActivity
import com.talnenia.connect.data.model.analysis.UserResponse
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.ui.parent.home.StudentHomeActivity
import com.talnenia.connect.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.android.ext.android.inject

/**
 * The launcher: signs in by email or phone with a password, or by phone with an OTP the server
 * sends, then opens the home of the user's role.
 */
class LoginActivity : AppCompatActivity() {

    private val userRepository: UserRepository by inject()
    private val utils: Utils by inject()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        btnLogin.setOnClickListener {
            val user = etUser.text.toString().trim()
            login(user, etPassword.text.toString(), if (user.contains("@")) "loginviaemail" else "loginviaphoneno")
        }
        btnSendOtp.setOnClickListener {
            disposables.add(userRepository.getOtpFromMob(etUser.text.toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tvLoginMessage.text = it.message }, { tvLoginMessage.text = utils.errorMessage(it) }))
        }
        btnLoginOtp.setOnClickListener {
            // Whatever is in the password field is sent as the credential for the OTP login type.
            login(etUser.text.toString().trim(), etPassword.text.toString(), "loginviaotp")
        }
        btnRegister.setOnClickListener { startActivity(Intent(this, com.talnenia.connect.views.selfonboarding.RegisterStudentActivity::class.java)) }
    }

    private fun login(user: String, password: String, loginType: String) {
        val request = userRepository.makeLoginOnServer(user, password, loginType)
        // When the repository returns null instead of a request, the no-internet message is shown
        // and nothing is subscribed.
        if (request == null) {
            tvLoginMessage.text = getString(R.string.no_internet)
            return
        }
        disposables.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSignedIn(it) }, { tvLoginMessage.text = utils.errorMessage(it) }))
    }

    private fun onSignedIn(response: UserResponse) {
        Prefs.putString("token", response.token)
        // A user with no organisation stores an empty id.
        Prefs.putString("my_organization", response.user.organisations.firstOrNull()?._id ?: "")
        // Any role named exactly "admin" opens the admin home; every other user gets the student
        // home.
        val home = if (response.user.roles.any { it.name == "admin" }) AdminHomeActivity::class.java
        else StudentHomeActivity::class.java
        startActivity(Intent(this, home))
        // Finishing removes sign-in from the back stack, so Back from home does not return here.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses dispose rather than clear, since this activity never subscribes again.
        disposables.dispose()
    }
}
