/*
 * Server answer listing submissions, each with its id, assignment, text and attachment strings,
 * all nullable.
 */
package com.talnenia.connect.admin.model.assignment

data class RespFetchStudentSubmission(
    val submissions: List<Submission>? = null
) {
    data class Submission(
        val _id: String? = null,
        val assignmentId: String? = null,
        val text: String? = null,
        val attachments: List<String>? = null
    )
}
