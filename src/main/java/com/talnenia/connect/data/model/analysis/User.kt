/*
 * Gson model for a user returned inside a UserResponse, holding the user's identity, extras,
 * organisations, topics and roles.
 */
package com.talnenia.connect.data.model.analysis

import com.google.gson.annotations.SerializedName
import com.talnenia.connect.data.model.user.Extras
import com.talnenia.connect.data.model.user.Organisation
import com.talnenia.connect.data.model.user.Topics

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor. Gson uses it, and
 * fields missing from the JSON keep these defaults. An explicit null for completedProfile still
 * yields null.
 */
data class User(
    @SerializedName("_id")
    val userId: String="",
    @SerializedName("courses")
    val courses: List<Any> = listOf(),
    @SerializedName("extras")
    val extras: Extras = Extras(),
    @SerializedName("name")
    val name: String="",
    @SerializedName("organisations")
    val organisations: List<Organisation> = listOf(),
    @SerializedName("phone")
    val phone: String="",
    @SerializedName("topics")
    val topics: Topics = Topics(),
    @SerializedName("roles")
    val roles: List<Roles> = listOf(),
    @SerializedName("completedProfile")
    val completedProfile: Boolean? =true
)
