/*
 * Decoded by getUserProfile; strings default to empty, completedProfile to null.
 */
package com.talnenia.connect.data.model.user

data class Profile(
    val _id: String = "",
    val name: String = "",
    val phone: String = "",
    val extras: Extras = Extras(),
    val completedProfile: Boolean? = null
)
