/*
 * Body of updateUserInfo; null fields are left out by default Gson.
 */
package com.talnenia.connect.model.profile

data class ReqUpdateProfile(
    val name: String? = null,
    val email: String? = null
)
