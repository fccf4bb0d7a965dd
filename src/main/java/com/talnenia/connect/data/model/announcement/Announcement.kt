package com.talnenia.connect.data.model.announcement

/** A notice the organisation posted; created_at is ISO 8601 in UTC. */
data class Announcement(
    val _id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val created_at: String = ""
)
