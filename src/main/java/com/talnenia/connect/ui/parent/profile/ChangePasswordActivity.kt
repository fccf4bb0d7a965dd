/*
 * Checks the three password fields locally, then hands the change to ProfileViewModel and closes
 * once the server answers with a message.
 */
package com.talnenia.connect.ui.parent.profile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_change_password.*
import org.koin.android.ext.android.inject

/** Changes the signed-in user's own password; the server checks the current one. */
class ChangePasswordActivity : AppCompatActivity() {

    private val profileViewModel: ProfileViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // Registered before any click, so no response arrives unobserved. A failure is shown by
        // the view model and leaves this screen open.
        profileViewModel.changePasswordResponse().observe(this) {
            utils.showMessage(it.message ?: "")
            finish()
        }
        btnSavePassword.setOnClickListener {
            val fields = listOf(etCurrentPassword, etNewPassword, etConfirmPassword)
            // Every blank field is marked first, so all missing fields show their error together.
            fields.filter { it.text.isNullOrBlank() }.forEach { it.error = getString(R.string.revenue_enter_password) }
            when {
                // Any blank field stops here, after all of them have been marked.
                fields.any { it.text.isNullOrBlank() } -> Unit
                // Checked only when no field is blank, so a mismatch never reaches the server.
                etNewPassword.text.toString() != etConfirmPassword.text.toString() -> utils.showMessage(getString(R.string.revenue_passwords_differ))
                else -> profileViewModel.changePassword(etCurrentPassword.text.toString(), etNewPassword.text.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending change, so its result is not delivered after the screen is gone.
        profileViewModel.disposeElements()
    }
}
