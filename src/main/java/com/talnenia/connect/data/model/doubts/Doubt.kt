package com.talnenia.connect.data.model.doubts

import com.google.gson.annotations.SerializedName

/** A doubt asked in a batch, with the student who asked it. created_at is ISO 8601 in UTC. */
data class Doubt(
    @SerializedName("_id")
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val image: String? = null,
    val created_at: String = "",
    val askedBy: AskedBy = AskedBy()
) {
    data class AskedBy(
        val name: String? = null,
        val avatar: String? = null
    )
}
