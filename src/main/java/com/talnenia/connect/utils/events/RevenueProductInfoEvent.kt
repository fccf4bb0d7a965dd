package com.talnenia.connect.utils.events

/** A product-revenue tab's answer: the product, units sold, its period and whether it was picked. */
data class RevenueProductInfoEvent(val productName: String, val unitsSold: Int, val period: String, val isChanged: Boolean)
