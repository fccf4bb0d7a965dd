package com.talnenia.connect.admin.model.leads

import java.io.Serializable

/** A lead of the organisation as the server lists it. Serializable, as LeadDetailsActivity's "lead" extra. */
data class RespFetchLeads(
    val _id: String? = null,
    val name: String? = null,
    val phone: String? = null,
    /** "PotentialLead", "ClaimedLead", "LostLead" or another type. */
    val leadType: String? = null
) : Serializable
