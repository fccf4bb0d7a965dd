/*
 * Reply holding a Razorpay order id, null when the field is absent.
 */
package com.talnenia.connect.model.fees

data class RespStudentFeeInit(val razorpayOrderId: String? = null)
