package com.talnenia.connect.admin.model.tutorpayment

/** Starts the payment of the organisation's tutor subscription fee tutorFeeId. */
class ReqTutorPaymentInit {
    var orgId: String? = null
    var tutorFeeId: String? = null
}
