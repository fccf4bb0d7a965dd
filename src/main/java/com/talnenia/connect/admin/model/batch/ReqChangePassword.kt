package com.talnenia.connect.admin.model.batch

/**
 * With a studentId an admin sets that student's password; without one the signed-in user changes
 * their own and must give the current one.
 */
data class ReqChangePassword(
    val oldPassword: String? = null,
    val newPassword: String? = null,
    val studentId: String? = null,
    val sendNotification: Boolean? = null
)
