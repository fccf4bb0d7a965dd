/*
 * Holds a single optional name string, defaulting to null.
 */
package com.talnenia.connect.data.model.analysis

data class Roles(
    val name: String? = null
)
