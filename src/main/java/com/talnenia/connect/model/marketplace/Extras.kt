package com.talnenia.connect.model.marketplace

data class Extras(
    val thumbnail: String? = null
)
