/*
 * Body of fetchBatchesInOrganisation: the student and organisation ids, both nullable.
 */
package com.talnenia.connect.model.batch

data class ReqUserBatches(
    val studentId: String? = null,
    val organisationId: String? = null
)
