/*
 * Bottom sheet for setting a new password. It checks both fields, passes the password and the
 * notify choice to BatchStudentProfileActivity.studentProfileInterface, and then closes. It makes
 * no request itself, so that static listener must be set before the change button is tapped.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.views.batch.activity.BatchStudentProfileActivity

class ChangePaswordBottomFragment : RoundedBottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.btnChange).setOnClickListener {
            val newPassword: String =
                requireView().findViewById<TextInputEditText>(R.id.etNewPass).text.toString()
            val confirmPassword: String =
                requireView().findViewById<TextInputEditText>(R.id.etConfirmPass).text.toString()
            val sendNotification: Boolean =
                requireView().findViewById<MaterialCheckBox>(R.id.cbSendNotif).isChecked
            // Both fields must be non-blank before they are compared. A field holding only
            // whitespace counts as blank.
            if (newPassword.isNotBlank() && confirmPassword.isNotBlank()) {
                // The comparison is exact, so a difference in case or in surrounding spaces counts
                // as a mismatch.
                if (newPassword == confirmPassword) {
                    BatchStudentProfileActivity.studentProfileInterface.onChangePassword(
                        newPassword,
                        sendNotification
                    )
                    // The sheet closes only after the listener call returns. A mismatch keeps it
                    // open with a toast.
                    dismiss()
                } else {
                    Toast.makeText(context, "The passwords should match", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Each blank field gets its own error, so both can be flagged at once, and neither
                // is compared.
                if (newPassword.isBlank()) {
                    requireView().findViewById<TextInputEditText>(R.id.etNewPass).error =
                        "Enter password"
                }
                if (confirmPassword.isBlank()) {
                    requireView().findViewById<TextInputEditText>(R.id.etConfirmPass).error =
                        "Enter password"
                }
            }
        }
    }
}
