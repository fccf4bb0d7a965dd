package com.talnenia.connect.data.model.quiz

import java.io.Serializable

/** A quiz question; a passage holds its multiple-choice sub-questions in questions. */
data class Question(
    val id: String = "",
    val questionType: String = "",
    val body: String = "",
    val questions: List<SubQuestion> = listOf()
) : Serializable {
    data class SubQuestion(
        val id: String = "",
        val body: String = "",
        val options: List<Option> = listOf()
    ) : Serializable

    data class Option(
        val id: String = "",
        val value: String = ""
    ) : Serializable
}
