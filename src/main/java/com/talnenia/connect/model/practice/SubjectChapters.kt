/*
 * Reply of getSubjectChapters: one subject's id and name with its chapters, all nullable.
 */
package com.talnenia.connect.model.practice

/** A subject with its chapters. */
data class SubjectChapters(
    val _id: String? = null,
    val name: String? = null,
    val chapters: List<Chapter>? = null
) {
    data class Chapter(
        val _id: String? = null,
        val name: String? = null
    )
}
