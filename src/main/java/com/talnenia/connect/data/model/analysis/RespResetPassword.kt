/*
 * Holds a single optional message string, defaulting to null.
 */
package com.talnenia.connect.data.model.analysis

data class RespResetPassword(
    val message: String? = null
)
