package com.talnenia.connect.retrofit

import com.pixplicity.easyprefs.library.Prefs
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the backend clients. The base URL is the "base_url" setting: the app's string resource,
 * which Prefs "base_url" overrides.
 */
object ApiUtils {
    /** Set by the App from R.string.base_url. */
    var defaultBaseUrl = ""
    private var retrofit: Retrofit? = null

    fun baseUrl(): String = Prefs.getString("base_url", defaultBaseUrl)

    fun getRetrofit(): Retrofit {
        val url = baseUrl()
        retrofit?.let { if (it.baseUrl().toString() == url) return it }
        return Retrofit.Builder()
            .baseUrl(url)
            .client(OkHttpClient())
            // Call callbacks on the main thread, as Retrofit does on a device (it can't tell it is on Android here)
            .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .also { retrofit = it }
    }

    fun getUserService(): UserService = getRetrofit().create(UserService::class.java)

    /** The same service as getUserService(), for the callers that read it as a property. */
    val userService: UserService
        @JvmName("userService") get() = getUserService()
}
