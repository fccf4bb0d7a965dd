/*
 * Fetches the batches for a request body and posts them as read-only LiveData. The call runs on
 * the IO scheduler and is delivered on the main thread. A failure leaves the LiveData unchanged
 * and shows a toast, so observers only ever see lists from successful requests.
 */
package com.talnenia.connect.views.assignment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.model.batch.RespUserBatches
import com.talnenia.connect.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** A student's batches in an organisation. A refused request shows the server's message. */
class StudentAssignmentViewModel(private val userRepository: UserRepository, private val utils: Utils) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val batchesInOrganisation = MutableLiveData<List<RespUserBatches>>()

    fun batchesInOrganisationResponse(): LiveData<List<RespUserBatches>> = batchesInOrganisation

    fun fetchBatchesInOrganisation(body: ReqUserBatches) {
        disposables.add(userRepository.fetchBatchesInOrganisation(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ batchesInOrganisation.value = it }, { utils.showError(utils.errorMessage(it)) }))
    }

    /**
     * clear cancels pending fetches but keeps the container open, so fetchBatchesInOrganisation
     * still works afterwards.
     */
    fun disposeElements() = disposables.clear()
}
