package com.talnenia.connect.model.marketplace

data class Section(
    val title: String? = null
)
