/*
 * Fetches the admin's revenue and fee figures from ApiInterface and publishes each kind of result
 * in its own LiveData, with one shared error stream for every failed request. Each fetch builds a
 * request body from the organisation id plus either a start/end range or a period, and runs it off
 * the main thread through load. Every subscription is kept in one CompositeDisposable until
 * disposeElements clears it. Because each LiveData keeps its latest value, a screen can start
 * observing a getter before or after calling the fetch.
 */
package com.talnenia.connect.admin.views.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart
import com.talnenia.connect.admin.model.main.RespDateWiseRevenue
import com.talnenia.connect.admin.model.main.RespFetchStudentTransactionHistory
import com.talnenia.connect.admin.model.main.RespProductPurchaseTotals
import com.talnenia.connect.admin.model.main.RespRevenueCompare
import com.talnenia.connect.admin.model.revenue.RespFeeTotals
import com.talnenia.connect.admin.model.revenue.RespStudentFeesTransaction
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * One revenue tab's figures. Revenue mode asks for a start and end instant (the server counts
 * whole days, the end's day excluded); fees mode for a period: "today", "thisWeek", "thisMonth"
 * or "thisYear". A refused request is posted to revenueError.
 */
class MainViewModel(private val apiInterface: ApiInterface, private val utils: Utils) : ViewModel() {

    /**
     * Holds every in-flight request; clear disposes them but leaves the container usable for later
     * loads.
     */
    private val disposables = CompositeDisposable()
    private val purchaseTotals = MutableLiveData<RespProductPurchaseTotals?>()
    private val transactionHistory = MutableLiveData<RespFetchStudentTransactionHistory?>()
    private val dateWiseRevenue = MutableLiveData<RespDateWiseRevenue?>()
    /**
     * True from the call of fetchTransactionHistory until that request succeeds, fails or is
     * disposed.
     */
    private val historyLoader = MutableLiveData<Boolean>()
    private val pushNotification = MutableLiveData<SuccessResponse>()
    private val revenueCompare = MutableLiveData<RespRevenueCompare?>()
    private val productSoldCompare = MutableLiveData<RespRevenueCompare?>()
    /**
     * Shared by all fetches, so an observer cannot tell from it which request failed.
     */
    private val error = MutableLiveData<String>()
    private val totalRevenue = MutableLiveData<RespFeeTotals?>()
    private val pendingFees = MutableLiveData<RespFeeTotals?>()
    private val feesTransaction = MutableLiveData<RespStudentFeesTransaction>()
    private val chartWiseRevenue = MutableLiveData<RespFetchFeeTransChart?>()

    /**
     * Only read-only views leave the class; the mutable holders are written solely by load and the
     * history loader.
     */
    fun fetchProductPurchaseTotalsResponse(): LiveData<RespProductPurchaseTotals?> = purchaseTotals
    fun fetchStudentTransactionHistoryResponse(): LiveData<RespFetchStudentTransactionHistory?> = transactionHistory
    fun dateWiseRevenueResponse(): LiveData<RespDateWiseRevenue?> = dateWiseRevenue
    fun getProductPurchaseHistoryLoader(): LiveData<Boolean> = historyLoader
    fun sendPushNotificationResponse(): LiveData<SuccessResponse> = pushNotification
    fun fetchLastWeekRevenueAmountResponse(): LiveData<RespRevenueCompare?> = revenueCompare
    fun fetchLastWeekProductSoldResponse(): LiveData<RespRevenueCompare?> = productSoldCompare
    fun revenueError(): LiveData<String> = error
    fun totalRevenueSuccess(): LiveData<RespFeeTotals?> = totalRevenue
    fun pendingStudentsFeesSuccess(): LiveData<RespFeeTotals?> = pendingFees
    fun studentFeesTransactionSuccess(): LiveData<RespStudentFeesTransaction> = feesTransaction
    fun chartWiseRevenueSuccess(): LiveData<RespFetchFeeTransChart?> = chartWiseRevenue

    /** With all, the totals cover every sale, whatever the range. */
    fun fetchProductPurchaseTotals(start: String, end: String, all: Boolean) =
        load(apiInterface.fetchProductPurchaseTotals(utils.getToken(), range(start, end, all)), purchaseTotals)

    /** The latest few purchases in the range, or with all every one of them. */
    fun fetchTransactionHistory(start: String, end: String, all: Boolean) {
        historyLoader.value = true
        // doFinally sits before subscribeOn and observeOn, so it runs on an io thread. postValue
        // is needed there because setting value off the main thread throws.
        load(apiInterface.fetchTransactionHistory(utils.getToken(), range(start, end, all)).doFinally { historyLoader.postValue(false) }, transactionHistory)
    }

    fun fetchDateWiseDataForChart(start: String, end: String) =
        load(apiInterface.fetchDateWiseRevenue(utils.getToken(), range(start, end, false)), dateWiseRevenue)

    fun fetchLastWeekRevenueAmount(start: String, end: String) =
        load(apiInterface.fetchRevenueCompare(utils.getToken(), range(start, end, false)), revenueCompare)

    fun fetchLastWeekProductSold(start: String, end: String) =
        load(apiInterface.fetchRevenueCompare(utils.getToken(), range(start, end, false)), productSoldCompare)

    /** Reminds the organisation's students who have items in their cart. */
    fun sendPushNotificationForCart() =
        load(apiInterface.sendPushNotificationForCart(utils.getToken(), hashMapOf("orgId" to utils.getOrgId())), pushNotification)

    fun fetchTotalRevenue(period: String) =
        load(apiInterface.fetchFeeTotals(utils.getToken(), period(period)), totalRevenue)

    /** All fee revenue comes from students, so this is the period's total revenue too. */
    fun fetchRevenueFromStudent(period: String) =
        load(apiInterface.fetchFeeTotals(utils.getToken(), period(period)), totalRevenue)

    fun fetchTotalPendingRevenue(period: String) =
        load(apiInterface.fetchFeeTotals(utils.getToken(), period(period)), pendingFees)

    fun fetchChartwiseRevenue(period: String) =
        load(apiInterface.fetchFeeTransactionChart(utils.getToken(), period(period)), chartWiseRevenue)

    fun fetchStudentFeesTransaction(period: String) =
        load(apiInterface.fetchStudentFeesTransaction(utils.getToken(), period(period)), feesTransaction)

    /**
     * Uses clear rather than dispose, so the view model can start new requests after a screen
     * calls this.
     */
    fun disposeElements() = disposables.clear()

    /**
     * All four values are strings. For example, range("s", "e", true) sends orgId, start "s", end
     * "e" and all "true". The range fetches other than the totals and the history always send
     * "false".
     */
    private fun range(start: String, end: String, all: Boolean) =
        hashMapOf("orgId" to utils.getOrgId(), "start" to start, "end" to end, "all" to all.toString())

    /**
     * The fee-mode body: just the organisation id and the period as given.
     */
    private fun period(period: String) = hashMapOf("orgId" to utils.getOrgId(), "period" to period)

    /**
     * Runs the request on an io thread and delivers on the main thread, so setting value directly
     * is allowed. A success replaces the target LiveData's value, and a failure posts the message
     * utils.errorMessage builds. MutableLiveData<in T> lets a target declared with a nullable type
     * take a non-null result.
     */
    private fun <T : Any> load(request: Single<T>, into: MutableLiveData<in T>) {
        disposables.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ into.value = it }, { error.value = utils.errorMessage(it) }))
    }
}
