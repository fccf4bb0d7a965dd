/*
 * Server answer listing the organisation's batches, each with its courses.
 */
package com.talnenia.connect.admin.model.attendance

data class RespOrgBatches(
    val batches: List<BatchesItem>? = null
)
