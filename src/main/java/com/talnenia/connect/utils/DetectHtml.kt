package com.talnenia.connect.utils

/**
 * Tells HTML markup from plain text: a string counts as HTML when it holds a tag or an entity.
 */
class DetectHtml {
    private val tag = Regex("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>|&(#\\d+|[a-zA-Z]+);")

    fun isHtml(text: String?): Boolean = text != null && tag.containsMatchIn(text)
}
