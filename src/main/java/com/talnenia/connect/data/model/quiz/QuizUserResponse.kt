package com.talnenia.connect.data.model.quiz

/**
 * A quiz question's stored state: status 0 unanswered, 1 answered, 2 marked for review, 5 kept on
 * the device (not sent). optionId holds the chosen option id, or the typed answer.
 */
class QuizUserResponse {
    var ques_id: String = ""
    var ques_status: Int = 0
    var optionId: String = ""
    var optionValue: String = ""
}
