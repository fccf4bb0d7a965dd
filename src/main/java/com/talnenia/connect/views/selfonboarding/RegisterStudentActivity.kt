/*
 * Runs registration as a chain of EventBus events and requests. An accepted TermsEvent checks that
 * the credential is unused; if so, an OTP is sent and RegisterStudentOtpFragment opens.
 * VerifyOtpEvent checks the code and registers the student, and DismissEvent reports the result to
 * the sheet. The credential captured at terms time is kept in cred and saved across recreation,
 * and whether it contains "@" picks email or phone calls throughout. The batch screen opens only
 * when the OTP fragment is destroyed after a successful registration. All requests share one
 * helper that shows errors in tvRegisterMessage.
 */
package com.talnenia.connect.views.selfonboarding

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.TermsDialog
import com.talnenia.connect.data.model.analysis.UserResponse
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.events.ResendOtpEvent
import com.talnenia.connect.utils.events.TermsEvent
import com.talnenia.connect.utils.events.VerifyOtpEvent
import com.talnenia.connect.views.selfonboarding.fragment.RegisterStudentOtpFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_register_student.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject

/**
 * Self-registration, opened from the sign-in screen. Register shows the terms; once they are
 * accepted the phone or email must be new, an OTP goes to it and is checked from the OTP sheet,
 * and the student is registered into the app's organisation. When the sheet has closed after its
 * verified animation, the student chooses batches in OrgBatchesActivity.
 */
class RegisterStudentActivity : AppCompatActivity() {

    private val userRepository: UserRepository by inject()
    private val utils: Utils by inject()
    private val disposables = CompositeDisposable()
    /**
     * Every registration goes to the organisation in this string resource, not one the user picks.
     */
    private val orgId by lazy { getString(R.string.register_org_id) }
    /**
     * Captured when the terms are accepted, so later OTP and registration calls use the value that
     * was checked then.
     */
    private var cred = ""
    private val byEmail get() = cred.contains("@")
    /**
     * Set only after registration succeeds. Non-null is the signal to move on when the OTP sheet
     * goes away.
     */
    private var registered: UserResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_student)
        // Restores the credential after recreation, so resend and verify still use it.
        cred = savedInstanceState?.getString("cred") ?: ""
        btnRegister.setOnClickListener { TermsDialog().show(supportFragmentManager, "terms") }
        // Opens the batch screen on fragment destruction rather than in the success callback, so
        // the sheet is gone first. A sheet closed before success does nothing. The false flag
        // means only this manager's own fragments are watched, not nested ones.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (f is RegisterStudentOtpFragment) registered?.let { openBatches(it) }
            }
        }, false)
        // Unregistered in onDestroy. The @Subscribe methods receive nothing while the activity is
        // unregistered.
        EventBus.getDefault().register(this)
    }

    /**
     * Shows the server's message first, then runs onError, which does nothing by default.
     */
    private fun <T> call(request: Single<T>, onError: () -> Unit = {}, onSuccess: (T) -> Unit) {
        disposables.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess) { tvRegisterMessage.text = utils.errorMessage(it); onError() })
    }

    @Subscribe
    fun onTermsEvent(event: TermsEvent) {
        // A declined terms dialog stops here with a prompt, and nothing is sent.
        if (!event.accepted) {
            tvRegisterMessage.setText(R.string.register_accept_terms)
            return
        }
        tvRegisterMessage.text = ""
        cred = etCred.text.toString().trim()
        call(if (byEmail) userRepository.verifyUserByEmail(cred, orgId) else userRepository.verifyUserByPhone(cred, orgId)) {
            // An existing user stops the flow. A null or false exists counts as a new user.
            if (it.exists == true) tvRegisterMessage.setText(R.string.register_user_exists) else sendOtp()
        }
    }

    private fun sendOtp() = call(userRepository.getOtpFromMob(cred)) {
        // A phone number passes its last four digits, "3210" for 9876543210. An email passes null.
        RegisterStudentOtpFragment(if (byEmail) null else cred.takeLast(4)).show(supportFragmentManager, "otp")
    }

    @Subscribe
    fun onResendOtpEvent(event: ResendOtpEvent) = sendOtp()

    /** A right code registers the student, then the sheet plays its animation; a wrong one or a refusal lets them retry. */
    @Subscribe
    fun onVerifyOtpEvent(event: VerifyOtpEvent) {
        // DismissEvent(2) makes the sheet hide its progress, for both a rejected code and a failed
        // registration.
        val refused = { EventBus.getDefault().post(DismissEvent(2)) }
        call(userRepository.sendOtpToServer(event.otp, cred), refused) {
            // Name and password are read only after the code is accepted, so edits made while the
            // sheet was open are included.
            val name = etName.text.toString().trim()
            val password = etPassword.text.toString()
            call(if (byEmail) userRepository.registerStudentWithEmailV2(name, cred, password, orgId)
                else userRepository.registerStudentV2(name, cred, password, orgId), refused) {
                // The session is stored before the sheet is told, so it exists by the time
                // openBatches runs.
                Prefs.putString("token", it.token)
                Prefs.putString("my_organization", orgId)
                registered = it
                // DismissEvent(1) lets the sheet play its verified animation and close. The close
                // reaches openBatches through the lifecycle callback.
                EventBus.getDefault().post(DismissEvent(1))
            }
        }
    }

    private fun openBatches(response: UserResponse) {
        // Sends the name of the response's first organisation. A user with none sends a null
        // extra.
        startActivity(Intent(this, OrgBatchesActivity::class.java).putExtra("orgName", response.user.organisations.firstOrNull()?.name))
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("cred", cred)
    }

    override fun onDestroy() {
        // Stops event delivery to this activity and cancels any pending request before teardown.
        EventBus.getDefault().unregister(this)
        disposables.dispose()
        super.onDestroy()
    }
}
