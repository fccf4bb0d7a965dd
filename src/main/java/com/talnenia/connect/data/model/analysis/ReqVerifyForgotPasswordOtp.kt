/*
 * Holds a single optional otp string, defaulting to null.
 */
package com.talnenia.connect.data.model.analysis

data class ReqVerifyForgotPasswordOtp(
    val otp: String? = null
)
