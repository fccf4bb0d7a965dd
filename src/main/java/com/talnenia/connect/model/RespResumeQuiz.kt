package com.talnenia.connect.model

import java.io.Serializable

/** The answers stored in an unfinished attempt, shown again when the quiz is resumed. */
data class RespResumeQuiz(
    val attemptId: String? = null,
    val responses: List<Response?>? = null
) : Serializable {
    data class Response(
        val questionId: String? = null,
        val options: List<String>? = null,
        val answer: String? = null
    ) : Serializable
}
