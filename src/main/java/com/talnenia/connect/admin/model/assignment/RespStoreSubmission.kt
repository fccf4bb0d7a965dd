/*
 * Server answer to a stored submission: a message and a submission id.
 */
package com.talnenia.connect.admin.model.assignment

data class RespStoreSubmission(
    val message: String? = null,
    val submissionId: String? = null
)
