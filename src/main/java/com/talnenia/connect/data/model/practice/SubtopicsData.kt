/*
 * Wraps an optional list of subtopics, each with an optional id and name.
 */
package com.talnenia.connect.data.model.practice

data class SubtopicsData(
    val subtopics: List<Subtopic>? = null
) {
    data class Subtopic(
        val _id: String? = null,
        val name: String? = null
    )
}
