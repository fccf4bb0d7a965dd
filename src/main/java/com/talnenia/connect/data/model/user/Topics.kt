package com.talnenia.connect.data.model.user

data class Topics(
    val subjects: List<String> = listOf()
)
