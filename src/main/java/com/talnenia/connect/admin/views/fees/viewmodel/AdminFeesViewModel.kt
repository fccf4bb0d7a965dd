package com.talnenia.connect.admin.views.fees.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.model.fees.RespPaymentDue
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The organisation's fees: collected and pending lists, its bank account and that
 * account's approval, and the fee the signed-in user owes next.
 */
class AdminFeesViewModel(private val apiInterface: ApiInterface, private val utils: Utils) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val error = MutableLiveData<String>()
    private val stored = MutableLiveData<SuccessResponse>()
    private val approved = MutableLiveData<SuccessResponse>()
    private val notApproved = MutableLiveData<String>()
    private val fees = MutableLiveData<RespFetchFeeTransactions>()
    private val due = MutableLiveData<RespPaymentDue>()

    /** The server's message for a failed request. */
    fun feesError(): LiveData<String> = error
    fun storeBankAccountSuccess(): LiveData<SuccessResponse> = stored
    fun accountApprovalSuccess(): LiveData<SuccessResponse> = approved

    /** The server's message when the bank account is missing or not yet approved. */
    fun accountApprovalError(): LiveData<String> = notApproved
    fun feesResponse(): LiveData<RespFetchFeeTransactions> = fees
    fun paymentDueResponse(): LiveData<RespPaymentDue> = due

    fun storeBankAccount(accountNumber: String, accountType: String, ifsc: String, beneficiary: String) =
        load(apiInterface.storeBankAccount(utils.getToken(), hashMapOf("orgId" to utils.getOrgId(),
            "accountNumber" to accountNumber, "accountType" to accountType, "ifsc" to ifsc, "beneficiary" to beneficiary))) { stored.value = it }

    fun fetchAccountApproval() = load(apiInterface.fetchAccountApproval(utils.getToken(), orgParams())) {
        if (it.success == true) approved.value = it else notApproved.value = it.message ?: ""
    }

    /** status "paid" lists the collected fees, "pending" the unpaid ones. */
    fun fetchFees(status: String) =
        load(apiInterface.fetchFees(utils.getToken(), orgParams().apply { put("status", status) })) { fees.value = it }

    /** type "tutor": the organisation's subscription fee; "student": the signed-in student's fee. */
    fun fetchPaymentDue(type: String) =
        load(apiInterface.fetchPaymentDue(utils.getToken(), orgParams().apply { put("type", type) })) { due.value = it }

    fun disposeElements() = disposables.clear()

    private fun orgParams() = hashMapOf("orgId" to utils.getOrgId())

    private fun <T> load(request: Single<T>, onSuccess: (T) -> Unit) {
        disposables.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { error.value = utils.errorMessage(it) }))
    }
}
