/*
 * Request body for a submission: assignment, text and attachment strings.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqStoreSubmission(
    val assignmentId: String? = null,
    val text: String? = null,
    val attachments: List<String>? = null
)
