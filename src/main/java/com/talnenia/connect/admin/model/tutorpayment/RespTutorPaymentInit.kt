/*
 * Answer to a tutor payment start: a message and a Razorpay order id.
 */
package com.talnenia.connect.admin.model.tutorpayment

data class RespTutorPaymentInit(val message: String? = null, val razorpayOrderId: String? = null)
