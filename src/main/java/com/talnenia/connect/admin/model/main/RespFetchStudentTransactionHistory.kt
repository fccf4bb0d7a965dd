/*
 * Wraps the purchase list; each entry gives the student's name, the product by id and title, the
 * quantity, the amount and the date as a string.
 */
package com.talnenia.connect.admin.model.main

/** Students' purchases in a range, newest first. */
data class RespFetchStudentTransactionHistory(
    val studentHistory: List<StudentHistory>? = null
) {
    data class StudentHistory(
        val _id: String? = null,
        val name: String? = null,
        val productId: String? = null,
        val title: String? = null,
        val quantity: Int? = null,
        val amount: Double? = null,
        val date: String? = null
    )
}
