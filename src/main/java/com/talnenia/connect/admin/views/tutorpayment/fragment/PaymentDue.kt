package com.talnenia.connect.admin.views.tutorpayment.fragment

import androidx.appcompat.app.AppCompatActivity
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import org.koin.android.ext.android.get

/**
 * Asks the server for the fee the signed-in user owes next ("tutor" or "student") and, when it is
 * due soon (flag 1) or overdue (flag 2), shows the payment-due sheet with its charge percentage;
 * overdue, neither Back nor a tap outside closes it.
 */
fun AppCompatActivity.showPaymentDue(type: String) {
    val adminFeesViewModel = get<AdminFeesViewModel>()
    adminFeesViewModel.paymentDueResponse().observe(this) {
        if (it.flag == 1 || it.flag == 2) {
            Prefs.putDouble("charges", it.charges)
            TutorPaymentDialog(it._id ?: "", it.flag, type, it.days, it.amount, object : EventListeners {}, it.isStudentPayable)
                .apply { isCancelable = it.flag == 1 }
                .show(supportFragmentManager, "paymentDue")
        }
    }
    adminFeesViewModel.fetchPaymentDue(type)
}
