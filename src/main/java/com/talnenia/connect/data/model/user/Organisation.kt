/*
 * An organisation's optional id and name, each null unless the JSON sets it.
 */
package com.talnenia.connect.data.model.user

data class Organisation(
    val _id: String? = null,
    val name: String? = null
)
