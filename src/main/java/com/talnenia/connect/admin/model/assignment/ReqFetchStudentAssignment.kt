/*
 * Request body asking for the assignments of one batch.
 */
package com.talnenia.connect.admin.model.assignment

data class ReqFetchStudentAssignment(
    val batchId: String? = null
)
