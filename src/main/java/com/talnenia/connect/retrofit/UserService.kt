/*
 * Declares Retrofit endpoints that return Call objects, so each caller decides whether to enqueue
 * or execute the request and handles the reply itself. Most of them take the Authorization header
 * first, then a request body or a path segment. fetchFile instead takes a full URL and sends no
 * header. Replies are either converted into typed models or left as a raw ResponseBody where no
 * model is declared.
 */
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
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * The backend's Call-style endpoints, used by screens that enqueue their own requests. The first
 * argument of each is the Authorization header, "Bearer " + the stored token.
 */
interface UserService {
    /**
     * The reply is a raw ResponseBody, so nothing is parsed here; a caller that needs fields from
     * it must read the body itself.
     */
    @POST("practice/answer")
    fun storePracticeResponse(@Header("Authorization") token: String, @Body body: ReqStorePractice): Call<ResponseBody>

    /**
     * Unlike storePracticeResponse, the challenge answer reply is converted into RespStoreAnswer.
     */
    @POST("practice/challenge/answer")
    fun setChallengeAnswers(@Header("Authorization") token: String, @Body body: ReqStoreChallengeAnswer): Call<RespStoreAnswer>

    @POST("dashboard/student")
    fun getDashboardDetails(@Header("Authorization") token: String, @Body body: com.talnenia.connect.model.ReqDasboardDetails): Call<com.talnenia.connect.model.RespDashboardDetails>

    /**
     * The list is declared nullable, so a caller must handle a null list as well as an empty one.
     */
    @POST("content/folder")
    fun fetchFolderWiseContent(@Header("Authorization") token: String, @Body body: com.talnenia.connect.model.content.ReqFolderWiseContent): Call<List<com.talnenia.connect.model.content.RespFolderWiseContent>?>

    /**
     * Takes the same request model and returns the same item type as fetchFolderWiseContent; only
     * the path differs.
     */
    @POST("content/subfolder")
    fun fetchSubFolderContent(@Header("Authorization") token: String, @Body body: com.talnenia.connect.model.content.ReqFolderWiseContent): Call<List<com.talnenia.connect.model.content.RespFolderWiseContent>?>

    /** A file to show in the app, such as a PDF. */
    @GET
    fun fetchFile(@Url url: String): Call<ResponseBody>

    /**
     * orgId is placed into the path URL-encoded, since encoded is left false, so it must be a
     * single path segment.
     */
    @GET("video/classes/organisation/{orgId}")
    fun fetchVideoBatches(@Header("Authorization") token: String, @Path("orgId") orgId: String): Call<List<com.talnenia.connect.admin.model.content.RespFetchVideoBatch>>

    /**
     * Sections and lectures share the RespVideoItem model; only the path tells them apart.
     */
    @GET("video/sections/organisation/{orgId}")
    fun fetchVideoSections(@Header("Authorization") token: String, @Path("orgId") orgId: String): Call<List<com.talnenia.connect.admin.model.content.RespVideoItem>>

    @GET("video/lectures/organisation/{orgId}")
    fun fetchLectures(@Header("Authorization") token: String, @Path("orgId") orgId: String): Call<List<com.talnenia.connect.admin.model.content.RespVideoItem>>

    /**
     * id is encoded like orgId, whereas renameItem and deleteItem pass kind with encoded set,
     * which keeps the slash in values such as "content/files".
     */
    @GET("video/lectures/{id}/stats")
    fun fetchLectureStats(@Header("Authorization") token: String, @Path("id") id: String): Call<com.talnenia.connect.admin.model.content.RespLectureStats>

    /** Renames an item of a kind: "content/files", "content/folders", "video/classes", "video/sections" or "video/lectures". */
    @PUT("{kind}/{id}")
    fun renameItem(@Header("Authorization") token: String, @Path("kind", encoded = true) kind: String, @Path("id") id: String, @Body body: com.talnenia.connect.admin.model.content.ReqRename): Call<ResponseBody>

    /** Deletes an item of a kind, as renameItem names them; a folder or a class goes with all it holds. */
    @DELETE("{kind}/{id}")
    fun deleteItem(@Header("Authorization") token: String, @Path("kind", encoded = true) kind: String, @Path("id") id: String): Call<ResponseBody>

    /**
     * The tutor and student payment starts use separate paths and separate request and reply
     * models.
     */
    @POST("payments/tutor/init")
    fun initTutorPayment(@Header("Authorization") token: String, @Body body: ReqTutorPaymentInit): Call<RespTutorPaymentInit>

    /**
     * The body model for the student fee start is ReqStudentfeeInit; the reply is parsed into
     * RespStudentFeeInit.
     */
    @POST("payments/student/init")
    fun studentPaymentInit(@Header("Authorization") token: String, @Body body: ReqStudentfeeInit): Call<RespStudentFeeInit>
}
