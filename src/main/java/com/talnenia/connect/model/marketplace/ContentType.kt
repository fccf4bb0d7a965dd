/*
 * A one-constant enum; a non-null value is always SUB_CONTENT.
 */
package com.talnenia.connect.model.marketplace

enum class ContentType {
    SUB_CONTENT
}
