package com.talnenia.connect.utils.events

/** Posted when another batch is picked to sort the doubts by. */
class SortDoubtEvent(val batchId: String)
