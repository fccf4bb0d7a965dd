/*
 * Server answer to a password change; its message is shown as a toast.
 */
package com.talnenia.connect.admin.model.batch

data class RespChangePassword(
    val message: String? = null
)
