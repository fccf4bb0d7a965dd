/*
 * Holds optional total, paid and pending fee amounts as doubles.
 */
package com.talnenia.connect.data.model.fee

data class FeeModel(
    val totalFee: Double? = null,
    val paidFee: Double? = null,
    val pendingFee: Double? = null
)
