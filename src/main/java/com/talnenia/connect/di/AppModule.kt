/*
 * Registers the Koin dependencies. Single entries are created once on first use and then reused,
 * and factory entries are created afresh on every get() or inject(). Each get() is filled by type
 * from these same definitions.
 */
package com.talnenia.connect.di

import com.talnenia.connect.admin.views.feedback.viewmodel.FeedbackViewModel
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** Everything the screens take with `by inject()`. A view model shared by live tabs is a factory. */
val appModule = module {
    // Built with the application context, so the single instance outlives any one screen.
    single { Utils(androidContext()) }
    single { DetectHtml() }
    // A factory, so every injection calls getRetrofit(), which rebuilds Retrofit when the base_url
    // preference has changed; a single would keep the first URL.
    factory<ApiInterface> { ApiUtils.getRetrofit().create(ApiInterface::class.java) }
    factory { UserRepository(get(), get()) }
    // One shared helper, so every consumer reads and writes the same quiz_user_response table.
    single { ApplicationDao(androidContext()) }
    factory { com.talnenia.connect.admin.views.leads.viewmodel.LeadsViewModel(get(), get()) }
    factory { FeedbackViewModel(get(), get()) }
    factory { com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel(get(), get(), get()) }
    factory { com.talnenia.connect.views.assignment.viewmodel.StudentAssignmentViewModel(get(), get()) }
    factory { com.talnenia.connect.ui.parent.practice.PracticeViewModel(get(), get(), get()) }
    factory { com.talnenia.connect.ui.parent.doubts.DoubtsViewModel(get(), get()) }
    single { com.talnenia.connect.utils.ImageHelper() }
    factory { com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel(get(), get()) }
    factory { com.talnenia.connect.admin.views.main.viewmodel.MainViewModel(get(), get()) }
    factory { com.talnenia.connect.admin.views.main.viewmodel.RevenueViewModel(get(), get()) }
    factory { com.talnenia.connect.ui.parent.profile.ProfileViewModel(get(), get()) }
    factory { com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel(get(), get()) }
    factory { com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel(get(), get()) }
}
