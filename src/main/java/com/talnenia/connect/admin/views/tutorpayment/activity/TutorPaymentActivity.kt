package com.talnenia.connect.admin.views.tutorpayment.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import billing.Checkout
import com.degust.connect.R

/**
 * Pays the order in the "razorpayOrderId" extra, for a "tutor" fee ("tutorfeeId") or a "student"
 * fee ("studentfeeid"), and says whether the payment was completed.
 */
class TutorPaymentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutor_payment)
        val orderId = intent.getStringExtra("razorpayOrderId") ?: ""
        findViewById<TextView>(R.id.tvPaymentStatus).text =
            getString(if (Checkout.pay(orderId)) R.string.payment_completed else R.string.payment_not_completed, orderId)
    }
}
