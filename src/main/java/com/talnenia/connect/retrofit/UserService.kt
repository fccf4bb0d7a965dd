package com.talnenia.connect.retrofit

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

    @POST("dashboard/student")
    fun getDashboardDetails(@Header("Authorization") token: String, @Body body: com.talnenia.connect.model.ReqDasboardDetails): Call<com.talnenia.connect.model.RespDashboardDetails>
}
