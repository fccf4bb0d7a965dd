package com.talnenia.connect.model.practice

/** The reply to a stored challenge answer; the app reads none of it. */
class RespStoreAnswer
