package com.talnenia.connect.admin.utility

/** A row or choice tapped in a list, dialog or sheet; implementers override what they handle. */
interface EventListeners {
    fun click(pos: Int) {}
}
