/*
 * Reply of verifyUserByPhone: an exists flag and an optional message.
 */
package com.talnenia.connect.model.selfonboarding

data class RespVerifyUser(
    val exists: Boolean? = null,
    val message: String? = null
)
