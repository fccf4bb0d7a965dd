/*
 * Element of fetchBatchesInOrganisation's list, wrapping one nullable batch id and name.
 */
package com.talnenia.connect.model.batch

data class RespUserBatches(
    val batches: Batches? = null
) {
    data class Batches(
        val _id: String? = null,
        val name: String? = null
    )
}
