/*
 * Fetches and adds the signed-in organisation's leads. Every request goes through call, which runs
 * it on the io scheduler and handles the answer on the main thread, sending failures to
 * leadsError. Adding one lead or many refreshes the list by calling fetchLeads on success.
 */
package com.talnenia.connect.admin.views.leads.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.leads.ReqAddLead
import com.talnenia.connect.admin.model.leads.RespFetchLeads
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The signed-in organisation's leads; adding leads lists them again once the server has stored them. */
class LeadsViewModel(private val apiInterface: ApiInterface, private val utils: Utils) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val leads = MutableLiveData<List<RespFetchLeads>>()
    private val error = MutableLiveData<String>()

    fun leadsResponse(): LiveData<List<RespFetchLeads>> = leads

    /** The server's message for a failed call. */
    fun leadsError(): LiveData<String> = error

    /**
     * Each answer replaces the whole list.
     */
    fun fetchLeads() = call(apiInterface.fetchLeads(utils.getToken(), utils.getOrgId())) { leads.value = it }

    /**
     * A failed add publishes the error and does not refresh the list.
     */
    fun addLead(body: ReqAddLead) = call(apiInterface.addLead(utils.getToken(), body)) { fetchLeads() }

    fun addManyLeads(body: List<ReqAddLead>) = call(apiInterface.addManyLeads(utils.getToken(), body)) { fetchLeads() }

    private fun <T> call(request: Single<T>, onSuccess: (T) -> Unit) {
        disposables.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { error.value = utils.errorMessage(it) }))
    }

    /**
     * Requests still running are dropped, and their results are never published.
     */
    fun disposeElements() = disposables.clear()
}
