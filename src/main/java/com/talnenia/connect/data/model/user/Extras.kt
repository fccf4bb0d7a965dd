/*
 * Optional email and avatar nested in Profile.extras, both null by default.
 */
package com.talnenia.connect.data.model.user

data class Extras(
    val email: String? = null,
    val avatar: String? = null
)
