/*
 * Wraps an optional list of Subjects, which is null when not given.
 */
package com.talnenia.connect.data.model.courses

data class SubjectsPojo(
    val subjects: List<Subjects>? = null
)
