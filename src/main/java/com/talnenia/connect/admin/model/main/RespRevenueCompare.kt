package com.talnenia.connect.admin.model.main

/** Percent change of takings and of units sold against the range of equal length just before. */
data class RespRevenueCompare(
    val totalRevenueProft: Double? = null,
    val totalProductSold: Int? = null
)
