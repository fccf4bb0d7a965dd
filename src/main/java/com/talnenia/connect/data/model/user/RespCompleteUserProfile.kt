/*
 * Reply of completeUserProfile: an optional message and completedProfile flag.
 */
package com.talnenia.connect.data.model.user

data class RespCompleteUserProfile(
    val message: String? = null,
    val completedProfile: Boolean? = null
)
