/*
 * Holds an optional id, name and courseId, each defaulting to null.
 */
package com.talnenia.connect.data.model.courses

data class Subjects(
    val _id: String? = null,
    val name: String? = null,
    val courseId: String? = null
)
