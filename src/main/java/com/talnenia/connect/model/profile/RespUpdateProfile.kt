/*
 * Reply of updateUserInfo, carrying only an optional message.
 */
package com.talnenia.connect.model.profile

data class RespUpdateProfile(
    val message: String? = null
)
