package com.talnenia.connect.model.practice

import java.io.Serializable

/** A challenge question as the server sends it: the question itself under "questionId". */
data class QuestionsItem(
    val questionId: QuestionId? = null
) : Serializable {
    data class QuestionId(
        val _id: String? = null,
        val body: String? = null,
        val solution: String? = null,
        val options: List<Option?>? = null
    ) : Serializable

    data class Option(
        val _id: String? = null,
        val value: String? = null,
        val correct: Boolean? = null
    ) : Serializable
}
