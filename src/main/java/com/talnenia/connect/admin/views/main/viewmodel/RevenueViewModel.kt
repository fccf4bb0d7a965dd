/*
 * Loads one product's revenue details, filtered by a named period or by a start and end date, into
 * a single LiveData, alongside a loading flag and an error stream. Both fetches go through load
 * and write the same LiveData, so whichever response arrives last is the one on show.
 */
package com.talnenia.connect.admin.views.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.revenue.RespRevenueProductInfo
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** One product's sales for a product-revenue tab: "weekly", "yearly" or a picked range of days. */
class RevenueViewModel(private val apiInterface: ApiInterface, private val utils: Utils) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val productInfo = MutableLiveData<RespRevenueProductInfo>()
    private val loader = MutableLiveData<Boolean>()
    private val error = MutableLiveData<String>()

    val productInfoLoader: LiveData<Boolean> @JvmName("productInfoLoader") get() = loader
    val productInfoError: LiveData<String> @JvmName("productInfoError") get() = error

    fun getProductInfoLoader(): LiveData<Boolean> = loader
    fun getProductInfoError(): LiveData<String> = error
    fun revenueProductInfoResponse(): LiveData<RespRevenueProductInfo> = productInfo

    /** startDate and endDate are days as "dd/MM/yyyy", both included. */
    fun getCustomRevenueProductInfo(productId: String, orgId: String, startDate: String, endDate: String) =
        load(apiInterface.fetchRevenueProductInfo(utils.getToken(),
            hashMapOf("productId" to productId, "orgId" to orgId, "startDate" to startDate, "endDate" to endDate)))

    /**
     * filter is sent as given, with no start or end date.
     */
    fun getFilterRevenueProductInfo(productId: String, orgId: String, filter: String) =
        load(apiInterface.fetchRevenueProductInfo(utils.getToken(), hashMapOf("productId" to productId, "orgId" to orgId, "filter" to filter)))

    fun disposeElements() = disposables.clear()

    /**
     * loader turns true before subscribing. doFinally sits after observeOn, so it turns the loader
     * false on the main thread once the result or error has been delivered, or when
     * disposeElements cancels the request.
     */
    private fun load(request: Single<RespRevenueProductInfo>) {
        loader.value = true
        disposables.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loader.value = false }
            .subscribe({ productInfo.value = it }, { error.value = utils.errorMessage(it) }))
    }
}
