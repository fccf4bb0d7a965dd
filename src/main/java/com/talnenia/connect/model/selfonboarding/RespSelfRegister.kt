/*
 * Reply of selfRegisterStudent: an optional message and user id.
 */
package com.talnenia.connect.model.selfonboarding

data class RespSelfRegister(
    val message: String? = null,
    val userId: String? = null
)
