/*
 * Body of updateBatchInterest: the chosen batch ids and the organisation.
 */
package com.talnenia.connect.model.selfonboarding

data class ReqUpdateBatchInterest(
    val batchIds: List<String>? = null,
    val orgId: String? = null
)
