package com.talnenia.connect.model.fees

/** Starts the payment of the student's fee studentFeeId. */
class ReqStudentfeeInit {
    var orgId: String? = null
    var studentFeeId: String? = null
}
