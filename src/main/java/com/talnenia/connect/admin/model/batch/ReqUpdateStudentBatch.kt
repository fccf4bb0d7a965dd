package com.talnenia.connect.admin.model.batch

/** Replaces the student's batches in the organisation with batchId. */
data class ReqUpdateStudentBatch(
    val batchId: List<String>? = null,
    val organisationId: String? = null,
    val studentId: String? = null
)
