/*
 * A question with its solution and options, each option flagged correct or not; all are
 * Serializable, so they fit in a Bundle.
 */
package com.talnenia.connect.data.model.quiz

import java.io.Serializable

data class QuestionPractice(
    val id: String = "",
    val body: String = "",
    val solution: String = "",
    val options: List<Option> = listOf()
) : Serializable {
    data class Option(
        val id: String = "",
        val value: String = "",
        val correct: Boolean = false
    ) : Serializable
}
