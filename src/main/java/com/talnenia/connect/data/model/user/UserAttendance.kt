/*
 * One entry of fetchAttendanceOfUser's list: date, status and batch id.
 */
package com.talnenia.connect.data.model.user

data class UserAttendance(
    val date: String? = null,
    val status: String? = null,
    val batchId: String? = null
)
