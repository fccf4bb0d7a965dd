package com.talnenia.connect.model.marketplace

data class BookDetails(
    val author: String? = null
)
