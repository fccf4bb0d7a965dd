/*
 * Holds a single optional practiceAttemptId string, defaulting to null.
 */
package com.talnenia.connect.data.model.quiz

data class PracticeAttemptId(
    val practiceAttemptId: String? = null
)
