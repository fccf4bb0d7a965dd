/*
 * Request body asking for the submissions made to one assignment.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqFetchStudentSubmission(
    val assignmentId: String? = null
)
