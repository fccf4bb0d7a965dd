package com.talnenia.connect.data.model.user

import com.google.gson.annotations.SerializedName

/** One of the signed-in student's batches. */
data class Batche(
    @SerializedName("_id")
    val id: String = "",
    val name: String = ""
)
