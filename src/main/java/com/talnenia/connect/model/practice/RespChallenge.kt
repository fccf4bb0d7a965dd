package com.talnenia.connect.model.practice

/** A challenge begun on a subject: its attempt and questions. */
data class RespChallenge(
    val practiceAttemptId: String? = null,
    val questions: List<QuestionsItem>? = null
)
