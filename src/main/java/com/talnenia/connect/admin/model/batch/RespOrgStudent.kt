package com.talnenia.connect.admin.model.batch

/** A student of the organisation; batches are the names of their batches there. */
data class RespOrgStudent(
    val _id: String? = null,
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val batches: List<String>? = null
)
