package com.talnenia.connect.admin.model.revenue

/** Fees students paid in a period, newest first. */
data class RespStudentFeesTransaction(
    val transactions: List<Transaction>? = null
) {
    data class Transaction(val userName: String?, val title: String?, val amount: Double?, val created_at: String?)
}
