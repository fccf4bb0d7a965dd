package com.talnenia.connect.admin.model.main

/** Takings and units sold in a range, and the units now in the organisation's students' carts. */
data class RespProductPurchaseTotals(
    val totalAmount: Double? = null,
    val totalProductCount: Int? = null,
    val totalItemsInStudentCart: Int? = null
)
