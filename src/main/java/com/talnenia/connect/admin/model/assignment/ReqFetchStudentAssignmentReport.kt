/*
 * Request body naming the assignment whose report status is wanted.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqFetchStudentAssignmentReport(
    val assignmentId: String? = null
)
