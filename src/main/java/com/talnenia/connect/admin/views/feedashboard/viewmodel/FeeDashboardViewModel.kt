/*
 * Loads one fee dashboard tab's figures from the API and publishes each kind in its own LiveData.
 * Every public get or notify call builds the orgId and period parameters, then hands its Single to
 * load. load runs the request on the io scheduler and delivers it on the main thread, where it
 * either fills the matching LiveData or puts the server's message in feeError. A shared counter of
 * running requests drives feeLoader, and disposeElements clears every pending request.
 */
package com.talnenia.connect.admin.views.feedashboard.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.admin.model.revenue.RespFeeTotals
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * One fee dashboard tab's figures for a range ("thisWeek", "thisMonth", "thisYear", ...): fees
 * collected and pending, the latest payments, the chart's sums. A factory: one per live tab.
 */
class FeeDashboardViewModel(private val apiInterface: ApiInterface, private val utils: Utils) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val error = MutableLiveData<String>()
    private val loader = MutableLiveData<Boolean>()
    /**
     * Requests started and not yet finished; feeLoader is true while this is above 0.
     */
    private var running = 0
    private val totalRevenue = MutableLiveData<RespFeeTotals>()
    private val pendingFees = MutableLiveData<RespFeeTotals>()
    private val notified = MutableLiveData<SuccessResponse>()
    private val transactions = MutableLiveData<RespFetchFeeTransactions>()
    private val chart = MutableLiveData<RespFetchFeeTransChart>()

    /** The server's message for a failed request. */
    val feeError: LiveData<String> get() = error

    /** True while any request is running. */
    val feeLoader: LiveData<Boolean> get() = loader

    fun fetchTotalRevenueResponse(): LiveData<RespFeeTotals> = totalRevenue
    fun fetchPendingFeesResponse(): LiveData<RespFeeTotals> = pendingFees
    fun notifyPendingFeeStudentsResponse(): LiveData<SuccessResponse> = notified
    fun fetchFeeTransactionsResponse(): LiveData<RespFetchFeeTransactions> = transactions
    fun fetchFeeTransChartResponse(): LiveData<RespFetchFeeTransChart> = chart

    fun getTotalFeeRevenue(range: String) = load(apiInterface.fetchFeeTotals(utils.getToken(), params(range)), totalRevenue)

    fun getPendingFees(range: String) = load(apiInterface.fetchFeeTotals(utils.getToken(), params(range)), pendingFees)

    fun notifyPendingFeeStudents(range: String) = load(apiInterface.notifyPendingFeeStudents(utils.getToken(), params(range)), notified)

    /** The latest limit payments in the range; a limit of 0 gives them all. */
    fun getFeeTransactions(range: String, limit: Int) =
        load(apiInterface.fetchFeeTransactions(utils.getToken(), params(range).apply { put("limit", limit.toString()) }), transactions)

    fun getFeeTransactionChart(range: String) = load(apiInterface.fetchFeeTransactionChart(utils.getToken(), params(range)), chart)

    fun disposeElements() = disposables.clear()

    /**
     * A fresh map on each call, so getFeeTransactions can add "limit" without touching other
     * requests.
     */
    private fun params(range: String) = hashMapOf("orgId" to utils.getOrgId(), "period" to range)

    private fun <T> load(request: Single<T>, into: MutableLiveData<T>) {
        // With two overlapping requests the counter goes 1 then 2, and the loader stays true until
        // the second finish brings it back to 0.
        loader.value = ++running > 0
        // doFinally sits after observeOn, so on success or error it runs on the main thread. It
        // also runs when disposeElements clears the request, so the counter still falls back.
        disposables.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loader.value = --running > 0 }
            .subscribe({ into.value = it }, { error.value = utils.errorMessage(it) }))
    }
}
