package com.talnenia.connect.admin.model.revenue

/** One product's sales in a range: its title, the units sold and each purchase. */
data class RespRevenueProductInfo(
    val title: String? = null,
    val units_sold: Int? = null,
    val inventory: List<Inventory>? = null
) {
    data class Inventory(val name: String?, val quantity: Int?, val amount: Double?, val date: String?)
}
