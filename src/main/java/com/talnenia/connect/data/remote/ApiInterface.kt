/*
 * Declares the backend's HTTP endpoints for Retrofit, which generates the implementation when
 * AppModule calls create() on the Retrofit from ApiUtils. Each method maps a verb and a path
 * relative to the base URL onto an RxJava2 Single or Observable; nothing is sent until it is
 * subscribed, and each new subscription sends the request again. Gson turns request objects and
 * HashMaps into JSON, with each map key becoming a field name, and decodes the reply into the
 * declared type. A non-2xx reply arrives as an HttpException error rather than as a value.
 */
package com.talnenia.connect.data.remote

import com.talnenia.connect.admin.model.assignment.ReqDeleteStudentAttachment
import com.talnenia.connect.admin.model.assignment.ReqFetchStudentAssignment
import com.talnenia.connect.admin.model.assignment.ReqFetchStudentAssignmentReport
import com.talnenia.connect.admin.model.assignment.ReqFetchStudentSubmission
import com.talnenia.connect.admin.model.assignment.ReqStoreSubmission
import com.talnenia.connect.admin.model.assignment.ReqUpdateStudentSubmission
import com.talnenia.connect.admin.model.assignment.RespDeleteStudentAttachment
import com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignment
import com.talnenia.connect.admin.model.assignment.RespFetchStudentAssignmentReport
import com.talnenia.connect.admin.model.assignment.RespFetchStudentSubmission
import com.talnenia.connect.admin.model.assignment.RespStoreSubmission
import com.talnenia.connect.admin.model.assignment.RespUpdateStudentSubmission
import com.talnenia.connect.admin.model.batch.ReqChangePassword
import com.talnenia.connect.admin.model.batch.RespChangePassword
import com.talnenia.connect.admin.model.feedback.ReqAdminFeedback
import com.talnenia.connect.admin.model.feedback.RespAdminFeedback
import com.talnenia.connect.data.model.analysis.OtpSuccess
import com.talnenia.connect.data.model.analysis.ReqResetPassword
import com.talnenia.connect.data.model.analysis.ReqVerifyForgotPasswordOtp
import com.talnenia.connect.data.model.analysis.RespResetPassword
import com.talnenia.connect.data.model.analysis.RespSendForgotPasswordOtp
import com.talnenia.connect.data.model.analysis.RespVerifyForgotPasswordOtp
import com.talnenia.connect.data.model.analysis.StreakDay
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.model.analysis.UserResponse
import com.talnenia.connect.data.model.bookmark.Bookmark
import com.talnenia.connect.data.model.bookmark.BookmarkCount
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.data.model.courses.SubjectsPojo
import com.talnenia.connect.data.model.courses.UserCourses
import com.talnenia.connect.data.model.fee.FeeModel
import com.talnenia.connect.data.model.practice.ContentVideos
import com.talnenia.connect.data.model.practice.SubtopicsData
import com.talnenia.connect.data.model.quiz.PracticeAttemptId
import com.talnenia.connect.data.model.quiz.PracticeQuestion
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.data.model.user.ReqCompleteUserProfile
import com.talnenia.connect.data.model.user.RespCompleteUserProfile
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.data.model.user.UserAttendance
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.model.batch.RespUserBatches
import com.talnenia.connect.model.course.ReqBatchWiseCourse
import com.talnenia.connect.model.course.RespBatchWiseCourse
import com.talnenia.connect.model.profile.ReqUpdateProfile
import com.talnenia.connect.model.profile.RespUpdateProfile
import com.talnenia.connect.model.selfonboarding.ReqSelfRegister
import com.talnenia.connect.model.selfonboarding.ReqUpdateBatchInterest
import com.talnenia.connect.model.selfonboarding.RespSelfRegister
import com.talnenia.connect.model.selfonboarding.RespUpdateBatchInterest
import com.talnenia.connect.model.selfonboarding.RespVerifyUser
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's Rx endpoints. "token" is the Authorization header ("Bearer ..."); the calls
 * without one run before sign-in.
 */
interface ApiInterface {

    /**
     * Email login; the map's keys are sent as they are, so the caller picks the JSON field names
     * the server reads.
     */
    @POST("auth/login/email")
    fun makeLoginViaEmail(@Body param: HashMap<String, String>): Single<UserResponse>

    /**
     * Phone login, with the same map-to-JSON body and UserResponse reply as the email route.
     */
    @POST("auth/login/phone")
    fun makeLoginOnServer(@Body param: HashMap<String, String>): Single<UserResponse>

    /**
     * Logs in with an OTP and returns the same UserResponse as the password routes.
     */
    @POST("auth/login/otp")
    fun loginViaOtpGetUserData(@Body params: HashMap<String, String>): Single<UserResponse>

    /**
     * Asks the server to send an OTP; the reply only says whether it succeeded.
     */
    @POST("auth/otp/send")
    fun getOtpFromServer(@Body params: HashMap<String, String>): Single<SuccessResponse>

    /**
     * Checks the OTP; its OtpSuccess reply is a different type from the login calls' UserResponse.
     */
    @POST("auth/otp/verify")
    fun sendOtpToServer(@Body params: HashMap<String, String>): Single<OtpSuccess>

    /**
     * Posts the map to user/fcm-token for the user named by the Authorization header.
     */
    @POST("user/fcm-token")
    fun sendTokenToFirebase(@Header("Authorization") token: String, @Body param: HashMap<String, String>): Single<SuccessResponse>

    /**
     * A GET with no body; the user is identified only by the Authorization header.
     */
    @GET("user/profile")
    fun getUserProfile(@Header("Authorization") token: String): Single<Profile>

    /**
     * Values are Any, so Gson writes each by its runtime type; for example, a Boolean stays JSON
     * true rather than the string "true".
     */
    @PUT("user/profile")
    fun updateUserProfile(@Header("Authorization") token: String, @Body map: HashMap<String, Any>): Single<SuccessResponse>

    /**
     * Same resource family as updateUserProfile, but with a typed body and its own user/info path.
     */
    @PUT("user/info")
    fun updateUserInfo(@Header("Authorization") token: String, @Body body: ReqUpdateProfile): Single<RespUpdateProfile>

    /**
     * Posts the typed profile fields; the reply carries a completedProfile flag.
     */
    @POST("user/complete-profile")
    fun completeUserProfile(@Header("Authorization") token: String, @Body body: ReqCompleteUserProfile): Single<RespCompleteUserProfile>

    @Multipart
    @POST("upload")
    fun uploadFileToServer(@Header("Authorization") token: String, @Part body: MultipartBody.Part): Single<UploadResponse>

    /**
     * Retrofit's Observable emits the one decoded body and then completes, so it never streams
     * more than a single item.
     */
    @POST("user/courses")
    fun getUserCourses(@Header("Authorization") token: String, @Body map: HashMap<String, String>): Observable<UserCourses>

    /**
     * Also an Observable that emits exactly once before completing.
     */
    @POST("subjects/by-course")
    fun getSubjectsFromCourseId(@Header("Authorization") token: String, @Body map: HashMap<String, String>): Observable<SubjectsPojo>

    /**
     * Expects a JSON array at the top level, decoded straight into a List.
     */
    @GET("subjects")
    fun getAllSubjects(@Header("Authorization") token: String): Single<List<Subjects>>

    /**
     * Typed body naming the batch; courses come back inside the wrapper's nullable list.
     */
    @POST("courses/batch-wise")
    fun fetchBatchWiseCourses(@Header("Authorization") token: String, @Body body: ReqBatchWiseCourse): Single<RespBatchWiseCourse>

    /**
     * Each list element wraps one batch under batches, so callers unwrap twice.
     */
    @POST("batches/organisation")
    fun fetchBatchesInOrganisation(@Header("Authorization") token: String, @Body body: ReqUserBatches): Single<List<RespUserBatches>>

    @POST("student/fees")
    fun getStudentFeeDetails(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<FeeModel>

    @POST("student/streak")
    fun streakShow(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<StreakDay>

    /**
     * Top-level JSON array; an empty array gives an empty list, not an error.
     */
    @POST("student/attendance")
    fun fetchAttendanceOfUser(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<List<UserAttendance>>

    @POST("practice/subtopics")
    fun getSubtopicsData(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<SubtopicsData>

    @POST("practice/reference-content")
    fun getReferenceContent(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<ContentVideos>

    /**
     * Opens a practice attempt and returns its id wrapped in PracticeAttemptId.
     */
    @POST("practice/attempt")
    fun startPracticeAttempt(@Header("Authorization") token: String, @Body map: HashMap<String, String>): Single<PracticeAttemptId>

    @POST("practice/questions")
    fun fetchPracticeQuestion(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<PracticeQuestion>

    /**
     * GET with no body, decoding a top-level JSON array of BookmarkCount.
     */
    @GET("bookmarks/count")
    fun getAllBookmarkCount(@Header("Authorization") token: String): Single<List<BookmarkCount>>

    @POST("bookmarks/category")
    fun fetchCategoryBookmark(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<List<Bookmark>>

    @POST("assignments/student")
    fun fetchAllStudentAssignments(@Header("Authorization") token: String, @Body body: ReqFetchStudentAssignment): Single<RespFetchStudentAssignment>

    /**
     * The report reply is a top-level JSON array.
     */
    @POST("assignments/report")
    fun fetchStudentAssignmentReport(@Header("Authorization") token: String, @Body body: ReqFetchStudentAssignmentReport): Single<List<RespFetchStudentAssignmentReport>>

    /**
     * POST creates a submission and the PUT below on the same path updates one, so the verb alone
     * tells them apart.
     */
    @POST("assignments/submission")
    fun storeSubmission(@Header("Authorization") token: String, @Body body: ReqStoreSubmission): Single<RespStoreSubmission>

    @PUT("assignments/submission")
    fun updateStudentSubmission(@Header("Authorization") token: String, @Body body: ReqUpdateStudentSubmission): Single<RespUpdateStudentSubmission>

    /**
     * Deletion goes through POST with a body, not DELETE, so the attachment is named in JSON.
     */
    @POST("assignments/submission/attachment/delete")
    fun deleteAttachmentStudent(@Header("Authorization") token: String, @Body body: ReqDeleteStudentAttachment): Single<RespDeleteStudentAttachment>

    @POST("assignments/submissions")
    fun fetchStudentSubmissions(@Header("Authorization") token: String, @Body body: ReqFetchStudentSubmission): Single<RespFetchStudentSubmission>

    /**
     * Needs no token; orgId is substituted into the path and URL-encoded by Retrofit.
     */
    @POST("auth/verify-user/{orgId}")
    fun verifyUserByPhone(@Body params: HashMap<String, String>, @Path("orgId") orgId: String): Single<RespVerifyUser>

    /**
     * Registers a student under an existing session, unlike registerNewUserViaEmail, which needs
     * no token.
     */
    @POST("students/self-register")
    fun selfRegisterStudent(@Header("Authorization") token: String, @Body body: ReqSelfRegister): Single<RespSelfRegister>

    /**
     * Sends the same ReqSelfRegister body as selfRegisterStudent but without a token, and returns
     * a UserResponse.
     */
    @POST("auth/register/email")
    fun registerNewUserViaEmail(@Body body: ReqSelfRegister): Single<UserResponse>

    /**
     * Form-encoded: the four fields go as application/x-www-form-urlencoded pairs, not JSON.
     */
    @FormUrlEncoded
    @POST("auth/register/v2")
    fun registerStudentV2(@Field("name") name: String, @Field("phone") phone: String, @Field("password") password: String, @Field("orgId") orgId: String): Single<UserResponse>

    /**
     * Overload for a photo: in this multipart request the text values travel in the query string
     * and only the image is a part.
     */
    @Multipart
    @POST("auth/register/v2")
    fun registerStudentV2(@Query("name") name: String, @Query("phone") phone: String, @Query("password") password: String, @Query("orgId") orgId: String, @Part image: MultipartBody.Part): Single<UserResponse>

    /**
     * Email twin of the form-encoded phone registration, with email in place of phone.
     */
    @FormUrlEncoded
    @POST("auth/register/email/v2")
    fun registerStudentWithEmailV2(@Field("name") name: String, @Field("email") email: String, @Field("password") password: String, @Field("orgId") orgId: String): Single<UserResponse>

    /**
     * Email twin of the multipart overload; the file part carries its own name and filename.
     */
    @Multipart
    @POST("auth/register/email/v2")
    fun registerStudentWithEmailV2(@Query("name") name: String, @Query("email") email: String, @Query("password") password: String, @Query("orgId") orgId: String, @Part file: MultipartBody.Part): Single<UserResponse>

    /**
     * Sends the chosen batch ids and orgId as a typed body.
     */
    @POST("students/batch-interest")
    fun updateBatchInterest(@Header("Authorization") token: String, @Body body: ReqUpdateBatchInterest): Single<RespUpdateBatchInterest>

    @POST("user/change-password")
    fun changePassword(@Header("Authorization") token: String, @Body body: ReqChangePassword): Single<RespChangePassword>

    /**
     * Starts the reset without a token; the later reset steps take a tempToken instead.
     */
    @POST("auth/forgot-password/otp")
    fun sendForgotPasswordOtp(@Body params: HashMap<String, String>): Single<RespSendForgotPasswordOtp>

    /**
     * The Authorization header carries the tempToken passed in, not the session token.
     */
    @POST("auth/forgot-password/verify")
    fun verifyForgotPasswordOtp(@Header("Authorization") tempToken: String, @Body body: ReqVerifyForgotPasswordOtp): Single<RespVerifyForgotPasswordOtp>

    /**
     * Also sent under the tempToken header.
     */
    @POST("auth/forgot-password/reset")
    fun resetPassword(@Header("Authorization") tempToken: String, @Body body: ReqResetPassword): Single<RespResetPassword>

    /**
     * GET with the organisation in the path instead of a body.
     */
    @GET("leads/organisation/{orgId}")
    fun fetchLeads(@Header("Authorization") token: String, @Path("orgId") orgId: String): Single<List<com.talnenia.connect.admin.model.leads.RespFetchLeads>>

    /**
     * Adds one lead and returns it decoded as RespFetchLeads.
     */
    @POST("leads")
    fun addLead(@Header("Authorization") token: String, @Body body: com.talnenia.connect.admin.model.leads.ReqAddLead): Single<com.talnenia.connect.admin.model.leads.RespFetchLeads>

    /**
     * The list is sent as a JSON array, and the reply is decoded as an array of leads.
     */
    @POST("leads/many")
    fun addManyLeads(@Header("Authorization") token: String, @Body body: List<com.talnenia.connect.admin.model.leads.ReqAddLead>): Single<List<com.talnenia.connect.admin.model.leads.RespFetchLeads>>

    @POST("admin/feedback")
    fun submitAdminFeedback(@Header("Authorization") token: String, @Body body: ReqAdminFeedback): Single<RespAdminFeedback>
    /**
     * Despite the list-like path, the reply is one RespOrgBatches object, not an array.
     */
    @POST("batches/organisation/all")
    fun fetchAllBatchesInOrg(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.admin.model.attendance.RespOrgBatches>

    /**
     * Decodes a top-level JSON array of RespOrgStudent.
     */
    @POST("students/organisation")
    fun fetchStudentsInOrg(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<List<com.talnenia.connect.admin.model.batch.RespOrgStudent>>

    @PUT("batches/student")
    fun updateStudentBatches(@Header("Authorization") token: String, @Body body: com.talnenia.connect.admin.model.batch.ReqUpdateStudentBatch): Single<com.talnenia.connect.admin.model.batch.RespUpdateStudentBatch>
    /**
     * The reply holds one subject with its chapters, as in SubjectChapters.
     */
    @POST("practice/chapters")
    fun getSubjectChapters(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.model.practice.SubjectChapters>

    /**
     * Starts a challenge; RespChallenge brings the attempt id together with its questions.
     */
    @POST("practice/challenge")
    fun startChallenge(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.model.practice.RespChallenge>
    @POST("user/batches")
    fun fetchUserBatches(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<List<com.talnenia.connect.data.model.user.Batche>>

    @POST("doubts/batch")
    fun fetchBatchDoubts(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<List<com.talnenia.connect.data.model.doubts.Doubt>>

    /**
     * Same Doubt list type as fetchBatchDoubts, from the doubts/mine path.
     */
    @POST("doubts/mine")
    fun fetchMyDoubts(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<List<com.talnenia.connect.data.model.doubts.Doubt>>

    /**
     * Values may be null; default Gson leaves those keys out of the JSON instead of sending null.
     */
    @POST("bookmarks")
    fun storeBookmark(@Header("Authorization") token: String, @Body body: HashMap<String, Any?>): Single<SuccessResponse>

    @POST("announcements/organisation")
    fun fetchAnnouncements(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<List<com.talnenia.connect.data.model.announcement.Announcement>>

    /**
     * Returns the attempt id and the questions in one RespQuiz.
     */
    @POST("quiz/start")
    fun startQuiz(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.data.model.quiz.RespQuiz>

    /**
     * Stores one answer; Any values let the map mix strings with lists or numbers, and the reply
     * carries a questionId.
     */
    @POST("quiz/response")
    fun storeQuizResponse(@Header("Authorization") token: String, @Body body: HashMap<String, Any>): Single<com.talnenia.connect.data.model.quiz.RespQuizAnswer>

    /**
     * Submits the attempt; the reply holds score and total, both 0 when absent from the JSON.
     */
    @POST("quiz/submit")
    fun submitQuiz(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.data.model.quiz.RespQuizResult>

    /**
     * Admin revenue totals; this and the next routes share the admin/revenue prefix and a map
     * body.
     */
    @POST("admin/revenue/totals")
    fun fetchProductPurchaseTotals(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.admin.model.main.RespProductPurchaseTotals>

    @POST("admin/revenue/history")
    fun fetchTransactionHistory(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.admin.model.main.RespFetchStudentTransactionHistory>

    @POST("admin/revenue/chart")
    fun fetchDateWiseRevenue(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.admin.model.main.RespDateWiseRevenue>

    @POST("admin/revenue/compare")
    fun fetchRevenueCompare(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.admin.model.main.RespRevenueCompare>

    /**
     * Returns only SuccessResponse, so no data comes back beyond a flag and message.
     */
    @POST("admin/revenue/notify-cart")
    fun sendPushNotificationForCart(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<SuccessResponse>

    @POST("admin/revenue/product")
    fun fetchRevenueProductInfo(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.admin.model.revenue.RespRevenueProductInfo>

    @POST("admin/fees/totals")
    fun fetchFeeTotals(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.admin.model.revenue.RespFeeTotals>

    @POST("admin/fees/transactions")
    fun fetchStudentFeesTransaction(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.admin.model.revenue.RespStudentFeesTransaction>

    /**
     * Decodes the same RespFetchFeeTransactions type as fetchFees.
     */
    @POST("fees/transactions")
    fun fetchFeeTransactions(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions>

    @POST("fees/chart")
    fun fetchFeeTransactionChart(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart>

    @POST("fees/notify")
    fun notifyPendingFeeStudents(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<SuccessResponse>

    @POST("fees/list")
    fun fetchFees(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions>

    /**
     * Only a success flag and message come back, not the stored account.
     */
    @POST("fees/bank-account")
    fun storeBankAccount(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<SuccessResponse>

    /**
     * Despite its fetch name, this is a POST whose reply is only SuccessResponse.
     */
    @POST("fees/bank-account/approval")
    fun fetchAccountApproval(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<SuccessResponse>

    /**
     * Decoded into RespPaymentDue, whose numeric fields default to zero when missing.
     */
    @POST("fees/due")
    fun fetchPaymentDue(@Header("Authorization") token: String, @Body params: HashMap<String, String>): Single<com.talnenia.connect.model.fees.RespPaymentDue>
}
