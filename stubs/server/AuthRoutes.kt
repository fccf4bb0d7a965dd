// Stand-in backend: sign-in by email, phone or OTP, and the phone OTP itself.
package server

import com.google.gson.JsonObject

fun authRoutes(s: StandInServer) {
    fun users() = s.col("users").map { it.asJsonObject }
    fun signIn(user: JsonObject?, passwordOk: (JsonObject) -> Boolean): JsonObject {
        if (user == null || !passwordOk(user)) throw HttpError(401, "Invalid credentials")
        return obj("message" to "Login successful", "token" to s.issueToken(user.str("_id")!!), "user" to s.publicUser(user))
    }

    s.route("POST", "auth/login/email") { req ->
        val email = req.required("email")
        signIn(users().firstOrNull { it.str("email").equals(email, true) }) { it.str("password") == req.param("password") }
    }
    s.route("POST", "auth/login/phone") { req ->
        val phone = req.required("phone")
        signIn(users().firstOrNull { it.str("phone") == phone }) { it.str("password") == req.param("password") }
    }
    s.route("POST", "auth/login/otp") { req ->
        val mobile = req.required("mobile")
        val ok = s.checkOtp(mobile, req.param("otp"))
        signIn(users().firstOrNull { it.str("phone") == mobile }) { ok }.also { s.otps.remove(mobile) }
    }
    s.route("POST", "auth/otp/send") { req ->
        val mobile = req.required("mobile")
        // a number, or an email for registering with one
        if (!mobile.matches(Regex("\\d{10}|[^@\\s]+@[^@\\s]+\\.\\w+"))) throw HttpError(400, "Enter a valid 10-digit mobile number")
        s.sendOtp(mobile)
        obj("success" to true, "message" to "OTP sent to $mobile")
    }
    s.route("POST", "auth/otp/verify") { req ->
        val mobile = req.required("mobile")
        if (!s.checkOtp(mobile, req.param("otp"))) throw HttpError(400, "Invalid OTP")
        s.otps.remove(mobile)
        s.col("verifiedPhones").add(mobile)
        obj("success" to true, "message" to "OTP verified")
    }
}
