/*
 * Wraps every ApiInterface endpoint the user-facing screens need and returns its RxJava Single or
 * Observable unchanged, so callers subscribe and handle errors themselves. Most methods build a
 * small string map or take a request body, then attach the stored auth token from
 * utils.getToken(), and some also add the organisation id from utils.getOrgId(). The OTP,
 * registration and forgot-password calls send no stored token. The verify and reset steps of
 * forgot-password take a tempToken from the caller instead. Only the login path checks
 * connectivity first: makeLoginOnServer returns null when offline and otherwise delegates to
 * loginUser, which picks the endpoint from the login type.
 */
package com.talnenia.connect.data.repository

import android.util.Log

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
import com.talnenia.connect.data.remote.ApiInterface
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
import com.talnenia.connect.utils.Utils

import io.reactivex.Observable
import io.reactivex.Single

import java.util.HashMap

import okhttp3.MultipartBody

/**
 * Keeps no state of its own: both the token and the org id are read from utils on every call, so a
 * changed token takes effect on the next request.
 */
class UserRepository(private val apiInterface : ApiInterface, private val utils: Utils) {



    /**
     * The result is nullable and null means only "no internet" as reported by utils, so callers
     * must null-check before subscribing. A failed login shows up as an error in the returned
     * Single, not as null.
     */
    fun makeLoginOnServer(userName: String, password: String, loginType: String) : Single<UserResponse>?{

        if(utils.isConnectedToInternet()){
            return loginUser(userName, password, loginType)

        }else return null
    }

    private fun loginUser(userName: String, password: String, loginType: String) : Single<UserResponse> {
        // Matching is by exact string equality, so "LoginViaEmail" or a stray space falls through
        // to the else branch.
        return when(loginType){
            "loginviaemail"->{
                val param = hashMapOf<String, String>()
                param["email"] = userName
                param["password"] = password
                apiInterface.makeLoginViaEmail(param)
            }
            "loginviaphoneno"->{
                val param= hashMapOf<String, String>()
                param["phone"] = userName
                param["password"] = password
                apiInterface.makeLoginOnServer(param)
            }
            "loginviaotp"->{
                val params = hashMapOf<String, String>()
                params["mobile"] = userName//For OTP based containing UserName as mobile number
                params["otp"] = password//for OTP based containing OTP as password
                apiInterface.loginViaOtpGetUserData(params)
            }
            else ->{
                val param= hashMapOf<String, String>()
                param["phone"] = userName
                param["password"] = password
                apiInterface.makeLoginOnServer(param)
            }
        }

    }

    /**
     * Registers the push token with the backend under the key fcmToken, authenticated with the
     * stored session token. It therefore needs a logged-in user to succeed.
     */
    fun sendTokenToServer(token : String) : Single<SuccessResponse>{

        val param = hashMapOf<String, String>()
        param["fcmToken"] = token
        // Writes the token to logcat under the tag "tokendata" before the request is built.
        Log.i("tokendata",token)
        return apiInterface.sendTokenToFirebase(utils.getToken(),param)
    }

    fun getUserProfile() : Single<Profile>{
        return apiInterface.getUserProfile(utils.getToken())
    }



    /**
     * Writes orgId into the caller's own map before sending. Any orgId the caller put there is
     * overwritten, and the entry stays in that map after the call returns.
     */
    fun getUserCourses(map: HashMap<String, String>): Observable<UserCourses>{
        map["orgId"] = utils.getOrgId()
        return apiInterface.getUserCourses(utils.getToken(), map)
    }



    /**
     * Values are typed Any, so the map is passed as is and its serialisation is left to
     * ApiInterface.
     */
    fun updateUserProfile(map : HashMap<String, Any>) : Single<SuccessResponse>{
        return apiInterface.updateUserProfile(utils.getToken(), map)
    }

    /**
     * Calls the same ApiInterface method as uploadFileToServer below, with the same token and
     * part.
     */
    fun uploadImage(body : MultipartBody.Part) : Single<UploadResponse>{
        return apiInterface.uploadFileToServer(utils.getToken(), body)
    }



    /**
     * This overload takes caller-built parameters and returns an Observable. The no-argument
     * overload below returns a Single list from a separate endpoint.
     */
    fun getUserSubjects(map: HashMap<String, String>) : Observable<SubjectsPojo>{
        return apiInterface.getSubjectsFromCourseId(utils.getToken(), map)
    }

    fun getUserSubjects(): Single<List<Subjects>>{
        return apiInterface.getAllSubjects(utils.getToken())
    }

    /**
     * The org id is the only parameter sent, so the fee data returned depends on the stored token
     * plus the current org.
     */
    fun getFeeDetailsForUser(): Single<FeeModel>{
        val params = hashMapOf<String, String>()
        params["orgId"] = utils.getOrgId()
        return apiInterface.getStudentFeeDetails(utils.getToken(), params)
    }


    /**
     * Sent without a token, so it can be used before any session exists. The number goes under the
     * key mobile.
     */
    fun getOtpFromMob(mob : String) : Single<SuccessResponse>{
        val params = hashMapOf<String, String>()
        params["mobile"] = mob
        return apiInterface.getOtpFromServer(params)
    }


    /**
     * For Streak
     */
    fun getStreakData() : Single<StreakDay>{
        // Sends only orgId, so which user's streak is returned depends on the stored token.
        val params = hashMapOf<String, String>()
        params["orgId"] = utils.getOrgId()
        return apiInterface.streakShow(utils.getToken(), params)
    }



    /**
     * The arguments come in the order otp first, then number. Swapping them at a call site would
     * send the OTP as the mobile number.
     */
    fun sendOtpToServer(otp : String, number : String) : Single<OtpSuccess>{
        val params = hashMapOf<String, String>()
        params["mobile"] = number
        params["otp"] = otp
        return apiInterface.sendOtpToServer(params)
    }

    //Get Subtopics
    fun getSubtopics(chapterId : String) : Single<SubtopicsData>{
        // The chapter id is sent under the key chapterId with the stored token. The subtopics come
        // back as a single SubtopicsData value.
        val params = hashMapOf<String, String>()
        params["chapterId"] = chapterId
        return apiInterface.getSubtopicsData(utils.getToken(), params)
    }

    //Get content for subtopic Id
    fun getContentForSubTopicId(subtopicId : String) : Single<ContentVideos>{
        // The subtopic id goes under the key subtopicId to the reference-content endpoint.
        val params = hashMapOf<String, String>()
        params["subtopicId"] = subtopicId
        return apiInterface.getReferenceContent(utils.getToken(), params)
    }

    //Start New Quiz
    fun beginPracticeAttempt(map : HashMap<String, String>) : Single<PracticeAttemptId>{
        // Unlike getUserCourses, the map is forwarded untouched; any orgId or other keys must
        // already be in it.
        return apiInterface.startPracticeAttempt(utils.getToken(), map)
    }

    //Fetch Practice Question
    fun fetchPracticeQuestion(attemptId : String) : Single<PracticeQuestion>{
        // The attempt id is sent under the key practiceAttemptId; each call asks the server for a
        // question within that attempt.
        val params = hashMapOf<String, String>()
        params["practiceAttemptId"] = attemptId
        return apiInterface.fetchPracticeQuestion(utils.getToken(), params)
    }

    //Fetch Attendance Of Students

    fun fetchStudentAttendance(startDate : String, endDate :String, batchId : String):Single<List<UserAttendance>>{
        // The dates are forwarded as plain strings with no parsing or range check, so their format
        // and ordering are up to the caller and the server.
        val params = hashMapOf<String, String>()
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["batchId"] = batchId
        return apiInterface.fetchAttendanceOfUser(utils.getToken(), params)
    }

    //Get All Bookmarks Count

    fun getAllBookmarkCount():Single<List<BookmarkCount>>{

        // Takes no filter, so it returns the counts for every bookmark category of the user behind
        // the token.
        return apiInterface.getAllBookmarkCount(utils.getToken())
    }


    //Fetch Category Bookmark

    fun getCategoryWiseBookmarks(category : String):Single<List<Bookmark>>{
        // The category string is sent under the key category, as given.
        val params = hashMapOf<String, String>()
        params["category"] = category
        return apiInterface.fetchCategoryBookmark(utils.getToken(), params)
    }

    /**
     * From here on, most methods pair the stored token with a typed request body and return the
     * typed response. Any validation of the body happens on the server.
     */
    fun getBatchWiseCourse(body : ReqBatchWiseCourse):Single<RespBatchWiseCourse>{
        return apiInterface.fetchBatchWiseCourses(utils.getToken(), body)
    }

    fun getAllStudentAssignments(body : ReqFetchStudentAssignment) : Single<RespFetchStudentAssignment>{
        return apiInterface.fetchAllStudentAssignments(utils.getToken(), body)
    }

    fun fetchStudentAssignmentReport(body : ReqFetchStudentAssignmentReport):Single<List<RespFetchStudentAssignmentReport>>{
        return apiInterface.fetchStudentAssignmentReport(utils.getToken(), body)
    }

    /**
     * Creates a new submission record. Use updateStudentSubmission below to change an existing
     * one.
     */
    fun storeSubmission(body : ReqStoreSubmission) : Single<RespStoreSubmission>{
        return apiInterface.storeSubmission(utils.getToken(), body)
    }

    fun deleteAttachmentStudent(body : ReqDeleteStudentAttachment) : Single<RespDeleteStudentAttachment>{
        return apiInterface.deleteAttachmentStudent(utils.getToken(), body)
    }

    fun uploadFileToServer(body: MultipartBody.Part) : Single<UploadResponse>{
        return apiInterface.uploadFileToServer(utils.getToken(), body)
    }

    fun updateStudentSubmission(body : ReqUpdateStudentSubmission) : Single<RespUpdateStudentSubmission>{
        return apiInterface.updateStudentSubmission(utils.getToken(), body)
    }

    fun fetchStudentSubmissions(body : ReqFetchStudentSubmission) : Single<RespFetchStudentSubmission>{
        return apiInterface.fetchStudentSubmissions(utils.getToken(), body)
    }

    /**
     * Sends the stored token with the request body, and the server returns a list of batches.
     */
    fun fetchBatchesInOrganisation(body : ReqUserBatches) : Single<List<RespUserBatches>>{
        return apiInterface.fetchBatchesInOrganisation(utils.getToken(), body)
    }

    fun updateUserData(body: ReqUpdateProfile) : Single<RespUpdateProfile>{
        return apiInterface.updateUserInfo(utils.getToken(), body)
    }

    /**
     * No token is attached. The orgId travels as its own named argument, separate from the map
     * that holds the phone.
     */
    fun verifyUserByPhone(phone : String, orgId: String) : Single<RespVerifyUser>{
        val params = hashMapOf<String, String>()
        params["phone"] = phone
        return apiInterface.verifyUserByPhone(params = params, orgId = orgId)
    }

    /**
     * Uses the same ApiInterface.verifyUserByPhone call as the phone check. Only the map key
     * differs, email instead of phone.
     */
    fun verifyUserByEmail(email : String, orgId: String) : Single<RespVerifyUser>{
        val params = hashMapOf<String, String>()
        params["email"] = email
        return apiInterface.verifyUserByPhone(params = params, orgId = orgId)
    }

    /**
     * Attaches the stored token, unlike registerNewUserViaEmail and the V2 registration calls
     * below, which send none.
     */
    fun selfRegisterStudent(body : ReqSelfRegister) : Single<RespSelfRegister>{
        return apiInterface.selfRegisterStudent(utils.getToken(), body)
    }

    fun registerNewUserViaEmail(body : ReqSelfRegister) : Single<UserResponse>{
        return apiInterface.registerNewUserViaEmail(body)
    }

    /**
     * Both V2 overloads take the same fields; this one sends no image part.
     */
    fun registerStudentV2(name : String, phone : String, password: String, orgId: String) : Single<UserResponse>{
        return apiInterface.registerStudentV2(name, phone, password, orgId)
    }

    fun registerStudentV2(name : String, phone : String, password: String, orgId: String, image : MultipartBody.Part) : Single<UserResponse>{
        return apiInterface.registerStudentV2(name, phone, password, orgId, image)
    }

    /**
     * The email variants mirror the phone ones, with and without a file part.
     */
    fun registerStudentWithEmailV2(name : String, email : String, password: String, orgId: String):Single<UserResponse>{
        return apiInterface.registerStudentWithEmailV2(name, email, password, orgId)
    }

    fun registerStudentWithEmailV2(name : String, email : String, password: String, orgId: String, file: MultipartBody.Part):Single<UserResponse>{
        return apiInterface.registerStudentWithEmailV2(name, email, password, orgId, file)
    }

    fun updateBatchInterest(body: ReqUpdateBatchInterest):Single<RespUpdateBatchInterest>{
        return apiInterface.updateBatchInterest(utils.getToken(), body)
    }

    fun changePassword(body: ReqChangePassword):Single<RespChangePassword>{
        return apiInterface.changePassword(utils.getToken(), body)
    }

    /**
     * Only "phone" sends the credential under the key phone. Every other mode, including "email",
     * an empty string or a typo like "sms", sends it under email, so cred "98..." with mode "sms"
     * is posted as {email=98...}.
     */
    fun sendForgotPasswordOtp(cred: String, mode: String): Single<RespSendForgotPasswordOtp>{
        return when(mode){
            "email" -> {
                val params = hashMapOf<String, String>().apply { this["email"] = cred }
                apiInterface.sendForgotPasswordOtp(params)
            }
            "phone" -> {
                val params = hashMapOf<String, String>().apply { this["phone"] = cred }
                apiInterface.sendForgotPasswordOtp(params)
            }
            else -> {
                val params = hashMapOf<String, String>().apply { this["email"] = cred }
                apiInterface.sendForgotPasswordOtp(params)
            }
        }
    }

    /**
     * Authenticates with the caller-supplied tempToken instead of utils.getToken(), so the stored
     * session token plays no part in this step.
     */
    fun verifyForgotPasswordOtp(tempToken: String, body : ReqVerifyForgotPasswordOtp) : Single<RespVerifyForgotPasswordOtp>{

        return apiInterface.verifyForgotPasswordOtp(tempToken, body)
    }
    
    /**
     * Like the verify step, this takes its token from the caller rather than from utils.
     */
    fun resetPassword(tempToken: String, body : ReqResetPassword) : Single<RespResetPassword>{
        return apiInterface.resetPassword(tempToken, body)
    }

    /**
     * Sends the stored token and the profile body together, and the server's reply comes back as
     * RespCompleteUserProfile.
     */
    fun completeUserProfile(body: ReqCompleteUserProfile): Single<RespCompleteUserProfile> {
        return apiInterface.completeUserProfile(utils.getToken(), body)
    }

}
