package com.talnenia.connect.admin.model.revenue

/** Fees collected in a period and fees due in it still unpaid. */
data class RespFeeTotals(
    val totalRevenue: Double? = null,
    val totalPendingFees: Double? = null
)
