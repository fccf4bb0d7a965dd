/*
 * Holds an optional message and verified flag, both defaulting to null.
 */
package com.talnenia.connect.data.model.analysis

data class RespVerifyForgotPasswordOtp(
    val message: String? = null,
    val verified: Boolean? = null
)
