package com.talnenia.connect.admin.model.feedashboard

/** Fee payments, newest first; in the fee statistics, also the pending fees (created_at is then the due date). */
data class RespFetchFeeTransactions(val latestTransactions: List<LatestTransaction>? = null) {
    data class LatestTransaction(val userName: String? = null, val created_at: String? = null, val amount: Double? = null) : java.io.Serializable
}
