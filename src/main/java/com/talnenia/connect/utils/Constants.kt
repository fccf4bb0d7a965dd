package com.talnenia.connect.utils

object Constants {
    /** Answers counted right and wrong in the running practice or challenge. */
    var RIGHT_COUNT = 0
    var INCORRECT_COUNT = 0
}
