/*
 * Request body carrying new text and attachments for a submission.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqUpdateStudentSubmission(
    val submissionId: String? = null,
    val text: String? = null,
    val attachments: List<String>? = null
)
