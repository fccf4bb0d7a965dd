package com.talnenia.connect.admin.model.leads

/** A lead to store in the organisation orgId. */
data class ReqAddLead(val name: String, val phone: String, val leadType: String, val orgId: String)
