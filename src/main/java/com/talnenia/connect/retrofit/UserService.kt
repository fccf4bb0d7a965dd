package com.talnenia.connect.retrofit

import com.talnenia.connect.admin.model.tutorpayment.ReqTutorPaymentInit
import com.talnenia.connect.admin.model.tutorpayment.RespTutorPaymentInit
import com.talnenia.connect.model.fees.ReqStudentfeeInit
import com.talnenia.connect.model.fees.RespStudentFeeInit
import com.talnenia.connect.model.practice.ReqStoreChallengeAnswer
import com.talnenia.connect.model.practice.ReqStorePractice
import com.talnenia.connect.model.practice.RespStoreAnswer
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The backend's Call-style endpoints, used by screens that enqueue their own requests. The first
 * argument of each is the Authorization header, "Bearer " + the stored token.
 */
interface UserService {
    @POST("practice/answer")
    fun storePracticeResponse(@Header("Authorization") token: String, @Body body: ReqStorePractice): Call<ResponseBody>

    @POST("practice/challenge/answer")
    fun setChallengeAnswers(@Header("Authorization") token: String, @Body body: ReqStoreChallengeAnswer): Call<RespStoreAnswer>

    @POST("payments/tutor/init")
    fun initTutorPayment(@Header("Authorization") token: String, @Body body: ReqTutorPaymentInit): Call<RespTutorPaymentInit>

    @POST("payments/student/init")
    fun studentPaymentInit(@Header("Authorization") token: String, @Body body: ReqStudentfeeInit): Call<RespStudentFeeInit>
}
