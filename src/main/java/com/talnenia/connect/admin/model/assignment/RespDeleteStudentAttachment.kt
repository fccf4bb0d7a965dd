/*
 * Server answer to an attachment removal, holding only a message.
 */
package com.talnenia.connect.admin.model.assignment

data class RespDeleteStudentAttachment(
    val message: String? = null
)
