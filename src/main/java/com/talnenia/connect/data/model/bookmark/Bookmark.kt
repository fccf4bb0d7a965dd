/*
 * Holds an optional id, category and title, each defaulting to null.
 */
package com.talnenia.connect.data.model.bookmark

data class Bookmark(
    val _id: String? = null,
    val category: String? = null,
    val title: String? = null
)
