/*
 * Holds an optional success flag and message, both defaulting to null.
 */
package com.talnenia.connect.data.model.analysis

data class OtpSuccess(
    val success: Boolean? = null,
    val message: String? = null
)
