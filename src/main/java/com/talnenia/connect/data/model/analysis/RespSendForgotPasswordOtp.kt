/*
 * Holds an optional message and tempToken, both defaulting to null.
 */
package com.talnenia.connect.data.model.analysis

data class RespSendForgotPasswordOtp(
    val message: String? = null,
    val tempToken: String? = null
)
