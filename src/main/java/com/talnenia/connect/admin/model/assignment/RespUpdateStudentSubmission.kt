/*
 * Server answer to a submission update, holding only a message.
 */
package com.talnenia.connect.admin.model.assignment

data class RespUpdateStudentSubmission(
    val message: String? = null
)
