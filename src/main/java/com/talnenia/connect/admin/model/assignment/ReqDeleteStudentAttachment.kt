/*
 * Request body naming one attachment to remove from a submission.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqDeleteStudentAttachment(
    val submissionId: String? = null,
    val attachment: String? = null
)
