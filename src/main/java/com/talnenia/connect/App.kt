/*
 * Sets up the app process once at start: the Prefs and Hawk preference stores, the default API
 * base url read from string resources, and the Koin container loaded with appModule.
 */
package com.talnenia.connect

import android.app.Application
import com.degust.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.di.appModule
import com.talnenia.connect.retrofit.ApiUtils
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Prefs.Builder().setContext(this).build()
        Hawk.init(this).build()
        ApiUtils.defaultBaseUrl = getString(R.string.base_url)
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
    }
}
