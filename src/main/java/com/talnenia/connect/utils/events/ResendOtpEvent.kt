/*
 * RegisterStudentActivity receives it and sends another OTP to the stored credential.
 */
package com.talnenia.connect.utils.events

class ResendOtpEvent
