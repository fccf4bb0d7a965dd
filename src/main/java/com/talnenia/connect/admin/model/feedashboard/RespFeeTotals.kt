package com.talnenia.connect.admin.model.feedashboard

/** A fee sum for a range: the fees collected, or the fees still pending. */
data class RespFeeTotals(val totalRevenue: Double? = null, val totalPendingFees: Double? = null)
