package com.talnenia.connect.model

/**
 * The signed-in student's dashboard: quiz scores in date order, quiz attempts by subject, the
 * fee still due, attendance records, and doubts asked and answers got, by batch.
 */
data class RespDashboardDetails(
    var quizScores: List<QuizScore?>? = null,
    var attempts: List<Count?>? = null,
    var feesRemaining: List<FeeRemaining?>? = null,
    var attendance: List<Attendance?>? = null,
    var doubts: List<Count?>? = null,
    var answers: List<Count?>? = null
) {
    data class QuizScore(val quizId: String? = null, val totalMarks: Int? = null)

    /** A group (its _id) and how many entries it holds. */
    data class Count(val _id: String? = null, val quizzes: Int? = null)

    data class FeeRemaining(val due: Int? = null)

    data class Attendance(val date: String? = null, val present: Boolean? = null)
}
