/*
 * Server answer listing assignments, each with its id, title, batch and due date, all nullable
 * strings.
 */
package com.talnenia.connect.admin.model.assignment

data class RespFetchStudentAssignment(
    val assignments: List<Assignment>? = null
) {
    data class Assignment(
        val _id: String? = null,
        val title: String? = null,
        val batchId: String? = null,
        val dueDate: String? = null
    )
}
