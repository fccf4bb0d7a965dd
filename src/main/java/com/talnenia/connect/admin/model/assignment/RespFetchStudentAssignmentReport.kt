/*
 * Server answer giving an assignment's status as a plain string.
 */
package com.talnenia.connect.admin.model.assignment

data class RespFetchStudentAssignmentReport(
    val assignmentId: String? = null,
    val status: String? = null
)
