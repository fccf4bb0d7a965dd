package com.talnenia.connect.utils

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.HttpException

/**
 * Session values stored at sign-in, connectivity, messages and the text helpers the question
 * screens share.
 */
class Utils(private val context: Context) {

    @Suppress("DEPRECATION")
    fun isConnectedToInternet(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** The Authorization header for the signed-in user. */
    fun getToken(): String = "Bearer " + Prefs.getString("token", "")

    fun getOrgId(): String = Prefs.getString("my_organization", "")

    fun getCurrentAttemptId(): String = Prefs.getString("attemptId", "")

    fun getCurrentQuizId(): String = Prefs.getString("quizId", "")

    fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showError(message: String?) {
        Toast.makeText(context, message ?: "Something went wrong", Toast.LENGTH_SHORT).show()
    }

    /** The server's "message" for a failed request, or the error's own message. */
    fun errorMessage(error: Throwable): String {
        if (error is HttpException) {
            val body = error.response()?.errorBody()?.string()
            try {
                JsonParser.parseString(body ?: "").asJsonObject.get("message")?.asString?.let { return it }
            } catch (e: Exception) {
            }
        }
        return error.message ?: "Something went wrong"
    }

    fun isLatex(text: String): Boolean =
        text.contains("$$") || text.contains("\\(") || text.contains("\\[") || text.contains("\\frac")

    /** Wraps plain text in an HTML page, keeping its line breaks. */
    fun getHtmlString(input: String): String =
        "<html><body>" + android.text.TextUtils.htmlEncode(input).replace("\n", "<br/>") + "</body></html>"

    fun getRegularFont(): Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    fun startNewActivity(context: Context, bundle: Bundle?, activity: Class<*>) {
        val intent = Intent(context, activity)
        bundle?.let { intent.putExtras(it) }
        context.startActivity(intent)
    }
}
