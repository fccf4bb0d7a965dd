/*
 * Shared reply of several endpoints: an optional success flag and message.
 */
package com.talnenia.connect.data.model.user

data class SuccessResponse(
    val success: Boolean? = null,
    val message: String? = null
)
