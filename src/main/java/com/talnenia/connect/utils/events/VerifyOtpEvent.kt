package com.talnenia.connect.utils.events

/** A complete OTP entered in RegisterStudentOtpFragment, for the host to check. */
class VerifyOtpEvent(val otp: String)
