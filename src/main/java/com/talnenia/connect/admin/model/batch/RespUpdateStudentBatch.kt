/*
 * Server answer to a batch update, exposed by BatchViewModel.updateStudentBatchResponse.
 */
package com.talnenia.connect.admin.model.batch

data class RespUpdateStudentBatch(
    val message: String? = null
)
