package com.talnenia.connect.model.selfonboarding

/** A batch a new student can choose; isSelected is the choice on screen. */
data class BatchesItem(
    val _id: String? = null,
    val name: String? = null,
    val orgName: String? = null,
    var isSelected: Boolean? = null
)
