package com.talnenia.connect.utils.events

/** An OTP to fill into RegisterStudentOtpFragment. */
class SetOtpEvent(val otp: String)
