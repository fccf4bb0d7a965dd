/*
 * Body of completeUserProfile; default Gson omits any field left null.
 */
package com.talnenia.connect.data.model.user

data class ReqCompleteUserProfile(
    val name: String? = null,
    val email: String? = null,
    val city: String? = null
)
