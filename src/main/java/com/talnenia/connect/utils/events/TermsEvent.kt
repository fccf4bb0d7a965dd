package com.talnenia.connect.utils.events

/** Posted by TermsDialog: whether the terms box was checked. */
class TermsEvent(val accepted: Boolean)
