/*
 * Pairs an optional category with an optional count, both defaulting to null.
 */
package com.talnenia.connect.data.model.bookmark

data class BookmarkCount(
    val category: String? = null,
    val count: Int? = null
)
