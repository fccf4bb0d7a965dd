package com.talnenia.connect.data.model.quiz

/** A quiz question's stored state: status 0 unanswered, 1 answered, 2 marked for review. */
class QuizUserResponse {
    var ques_id: String = ""
    var ques_status: Int = 0
    var optionId: String? = null
    var optionValue: String = ""
}
