/*
 * Wraps a list of QuestionPractice that defaults to empty rather than null.
 */
package com.talnenia.connect.data.model.quiz

data class PracticeQuestion(
    val questions: List<QuestionPractice> = listOf()
)
