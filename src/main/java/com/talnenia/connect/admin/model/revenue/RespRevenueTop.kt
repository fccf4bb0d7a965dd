package com.talnenia.connect.admin.model.revenue

class RespRevenueTop {
    /** One purchase as its details sheet shows it. */
    data class Transaction(val name: String?, val date: String?, val amount: Double?, val title: String?) : java.io.Serializable
}
