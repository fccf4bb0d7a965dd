/*
 * Holds a single optional password string, defaulting to null.
 */
package com.talnenia.connect.data.model.analysis

data class ReqResetPassword(
    val password: String? = null
)
