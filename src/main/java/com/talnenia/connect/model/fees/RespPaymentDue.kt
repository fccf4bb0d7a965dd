package com.talnenia.connect.model.fees

/**
 * The fee the signed-in user owes next: flag 0 nothing due soon, 1 due in days, 2 overdue. charges
 * is the payment charge in percent, included in amount when isStudentPayable.
 */
data class RespPaymentDue(
    val _id: String? = null,
    val flag: Int = 0,
    val days: Int = 0,
    val amount: Double = 0.0,
    val charges: Double = 0.0,
    val isStudentPayable: Boolean = false
)
