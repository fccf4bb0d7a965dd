/*
 * Calls UserRepository methods directly, blocks on each returned Single or Observable, and checks
 * the result in what the repository returns or in the documents the test server stores. Every test
 * starts signed in as the first student, with the repository taken from get() only after that
 * sign-in. Several flows need their steps in order: upload before fetch, OTP request before
 * verification, and the temporary token before the password reset. Helpers build a multipart file,
 * download a URL with a plain OkHttp client, and turn a failed call into the app's error message.
 */
package com.talnenia.connect.data

import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppTest
import com.talnenia.connect.admin.model.assignment.*
import com.talnenia.connect.data.model.analysis.ReqResetPassword
import com.talnenia.connect.data.model.analysis.ReqVerifyForgotPasswordOtp
import com.talnenia.connect.data.model.user.ReqCompleteUserProfile
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.model.course.ReqBatchWiseCourse
import com.talnenia.connect.model.profile.ReqUpdateProfile
import com.talnenia.connect.model.selfonboarding.*
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import okhttp3.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.str

/** Issue 3: UserRepository as Koin builds it, one test a purpose (practice: PracticeRepositoryTest). */
@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest : AppTest() {

    private lateinit var repo: UserRepository
    private fun user(id: String) = server.find("users", id)!!
    /**
     * Every part carries the text "hello" as text/plain under form field "file", whatever file
     * name it gets; tests compare downloaded bodies with that text.
     */
    private fun file(name: String) = MultipartBody.Part.createFormData("file", name, RequestBody.create(MediaType.parse("text/plain"), "hello"))
    /**
     * A new client with none of the app's configuration, so the stored file is fetched by a plain
     * GET.
     */
    private fun fetch(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string()
    /**
     * Yields "accepted" when the call succeeds, otherwise the message that Utils.errorMessage
     * draws from the exception, so a test can assert the server's refusal text.
     */
    private fun refusal(call: () -> Single<*>) = try { call().blockingGet(); "accepted" } catch (e: Exception) { get<Utils>().errorMessage(e) }
    /**
     * Requests an OTP for a phone number or email, then sends back the code recorded in
     * server.otps; each registration below does this first for its own contact.
     */
    private fun verified(to: String) {
        repo.getOtpFromMob(to).blockingGet()
        repo.sendOtpToServer(server.otps[to]!!, to).blockingGet()
    }

    @Before
    fun signInRavi() {
        signIn("ravi@example.com", "student123")
        repo = get()
    }

    @Test
    fun fcmTokenIsStored() {
        repo.sendTokenToServer("fcm-1").blockingGet()
        assertEquals("fcm-1", user("u-student1").str("fcmToken"))
    }

    @Test
    fun profileUpdatesUploadAndCompletion() {
        val url = repo.uploadImage(file("me.txt")).blockingGet().url!!
        // Downloading the returned URL gives back the uploaded bytes.
        assertEquals("hello", fetch(url))
        repo.updateUserProfile(hashMapOf("name" to "Ravi K", "avatar" to url)).blockingGet()
        repo.updateUserData(ReqUpdateProfile(email = "rk@example.com")).blockingGet()
        val profile = repo.getUserProfile().blockingGet()
        // The name and avatar come from updateUserProfile and the email from updateUserData, read
        // back in one profile.
        assertEquals(listOf("Ravi K", url, "rk@example.com"), listOf(profile.name, profile.extras.avatar, profile.extras.email))
        repo.completeUserProfile(ReqCompleteUserProfile("Ravi Kumar", "rk@example.com", "Delhi")).blockingGet()
        assertEquals("Delhi", user("u-student1").getAsJsonObject("extras").str("city"))
        // Signing in with the changed email confirms that the login identity changed.
        signIn("rk@example.com", "student123")
    }

    @Test
    fun coursesAndSubjects() {
        val map = hashMapOf<String, String>()
        assertEquals(listOf("Mathematics", "Science", "English"), repo.getUserCourses(map).blockingFirst().courses!!.map { it.name })
        // getUserCourses also fills the map it is given, here with the orgId.
        assertEquals("org-1", map["orgId"])
        assertEquals(listOf("Science"), repo.getUserSubjects(hashMapOf("courseId" to "c-2")).blockingFirst().subjects!!.map { it.name })
        assertEquals(2, repo.getUserSubjects().blockingGet().size)
        assertEquals(listOf("Physics", "Chemistry"), repo.getBatchWiseCourse(ReqBatchWiseCourse("b-3")).blockingGet().courses!!.map { it.name })
    }

    @Test
    fun feesStreakAndAttendance() {
        val fee = repo.getFeeDetailsForUser().blockingGet()
        // The pending fee is the total minus the paid amount: 24000 - 14000 = 10000.
        assertEquals(listOf(24000.0, 14000.0, 10000.0), listOf(fee.totalFee, fee.paidFee, fee.pendingFee))
        assertEquals(3, repo.getStreakData().blockingGet().streak)
        // Only attendance between the two dates for batch b-1 comes back.
        assertEquals(listOf("absent", "present"), repo.fetchStudentAttendance("2024-06-04", "2024-06-30", "b-1").blockingGet().map { it.status })
    }

    @Test
    fun bookmarksByCategory() {
        assertEquals(mapOf("question" to 2, "video" to 1), repo.getAllBookmarkCount().blockingGet().associate { it.category to it.count })
        assertEquals(listOf("Factorising quadratics"), repo.getCategoryWiseBookmarks("video").blockingGet().map { it.title })
    }

    @Test
    fun assignmentSubmissions() {
        assertEquals(listOf("as-1", "as-2"), repo.getAllStudentAssignments(ReqFetchStudentAssignment("b-1")).blockingGet().assignments!!.map { it._id })
        // The returned submissionId is the key for the update and the attachment delete that
        // follow.
        val id = repo.storeSubmission(ReqStoreSubmission("as-1", "Answers", listOf("a.pdf", "b.pdf"))).blockingGet().submissionId!!
        repo.updateStudentSubmission(ReqUpdateStudentSubmission(id, "Corrected")).blockingGet()
        repo.deleteAttachmentStudent(ReqDeleteStudentAttachment(id, "a.pdf")).blockingGet()
        val stored = repo.fetchStudentSubmissions(ReqFetchStudentSubmission("as-1")).blockingGet().submissions!!.single()
        // After the update and the delete, the single submission holds the new text and only
        // b.pdf.
        assertEquals(listOf("Corrected", listOf("b.pdf")), listOf(stored.text, stored.attachments))
        assertEquals(listOf("submitted", "pending"), repo.fetchStudentAssignmentReport(ReqFetchStudentAssignmentReport()).blockingGet().map { it.status })
    }

    @Test
    fun registration() {
        verified("9111111111")
        val nina = repo.registerStudentV2("Nina", "9111111111", "pw1", "org-1").blockingGet()
        verified("9111111112")
        // With a file part, the new user's avatar URL serves the uploaded content.
        assertEquals("hello", fetch(repo.registerStudentV2("Omar", "9111111112", "pw2", "org-1", file("o.png")).blockingGet().user.extras.avatar!!))
        verified("b@example.com")
        assertEquals("hello", fetch(repo.registerStudentWithEmailV2("Bala", "b@example.com", "pw4", "org-1", file("b.txt")).blockingGet().user.extras.avatar!!))
        verified("c@example.com")
        repo.registerNewUserViaEmail(ReqSelfRegister("Chitra", email = "c@example.com", password = "pw5", orgId = "org-1")).blockingGet()
        signIn("c@example.com", "pw5")

        // Putting the first registered student's token in Prefs makes the next call act as that
        // student.
        Prefs.putString("token", nina.token)
        repo.selfRegisterStudent(ReqSelfRegister(orgId = "org-2")).blockingGet()
        // org-2 is appended after org-1 in that user's organisations.
        assertEquals(listOf("org-1", "org-2"), user(nina.user.userId).getAsJsonArray("organisations").map { it.asJsonObject.str("_id") })
    }

    @Test
    fun forgotPassword() {
        val temp = repo.sendForgotPasswordOtp("9000000002", "phone").blockingGet().tempToken!!
        // A wrong code is refused with the server's "Invalid OTP" message.
        assertEquals("Invalid OTP", refusal { repo.verifyForgotPasswordOtp(temp, ReqVerifyForgotPasswordOtp("0")) })
        repo.verifyForgotPasswordOtp(temp, ReqVerifyForgotPasswordOtp(server.otps["9000000002"])).blockingGet()
        // The verified temporary token authorises the reset, and signing in with the new password
        // confirms it.
        repo.resetPassword(temp, ReqResetPassword("again2")).blockingGet()
        signIn("ravi@example.com", "again2")
    }
}
