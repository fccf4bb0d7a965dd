/*
 * Body shared by selfRegisterStudent and registerNewUserViaEmail; unused fields stay null.
 */
package com.talnenia.connect.model.selfonboarding

data class ReqSelfRegister(
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val password: String? = null,
    val orgId: String? = null
)
