/*
 * Gson wrapper for a response carrying a message, a token and a User.
 */
package com.talnenia.connect.data.model.analysis

import com.google.gson.annotations.SerializedName

data class UserResponse(
    @SerializedName("message")
    val message: String="",
    @SerializedName("token")
    val token: String="",
    @SerializedName("user")
    val user: User=User()
)
