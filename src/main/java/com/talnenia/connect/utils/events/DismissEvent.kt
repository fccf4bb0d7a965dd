package com.talnenia.connect.utils.events

/** The OTP check for RegisterStudentOtpFragment: 1 verified, 2 refused (hide the progress). */
class DismissEvent(val flag: Int)
