/*
 * Wraps the admin's batch and student requests in RxJava Singles that run on the io scheduler and
 * deliver on the main thread. Each result lands in its own LiveData. The two lists are public
 * mutable fields that screens observe, while the update and password answers are exposed
 * read-only. Every subscription joins one CompositeDisposable, which disposeElements clears.
 */
package com.talnenia.connect.admin.views.batch.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.attendance.RespOrgBatches
import com.talnenia.connect.admin.model.batch.ReqChangePassword
import com.talnenia.connect.admin.model.batch.ReqUpdateStudentBatch
import com.talnenia.connect.admin.model.batch.RespChangePassword
import com.talnenia.connect.admin.model.batch.RespOrgStudent
import com.talnenia.connect.admin.model.batch.RespUpdateStudentBatch
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The admin's view of the organisation's batches and students: lists them, sets a student's
 * batches and password. A refused request shows the server's message.
 */
class BatchViewModel(
    private val apiInterface: ApiInterface,
    private val userRepository: UserRepository,
    private val utils: Utils
) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * BatchStudentProfileActivity also reads its current value directly to find a batch's courses.
     */
    val orgBatches = MutableLiveData<RespOrgBatches>()
    val orgStudents = MutableLiveData<List<RespOrgStudent>>()
    private val updateStudentBatch = MutableLiveData<RespUpdateStudentBatch>()
    private val changePassword = MutableLiveData<RespChangePassword>()

    fun updateStudentBatchResponse(): LiveData<RespUpdateStudentBatch> = updateStudentBatch

    fun changePasswordResponse(): LiveData<RespChangePassword> = changePassword

    fun fetchAllBatchesInOrg() =
        load(apiInterface.fetchAllBatchesInOrg(utils.getToken(), orgParams()), orgBatches)

    fun fetchStudentsInOrg() =
        load(apiInterface.fetchStudentsInOrg(utils.getToken(), orgParams()), orgStudents)

    fun updateStudentBatches(body: ReqUpdateStudentBatch) =
        load(apiInterface.updateStudentBatches(utils.getToken(), body), updateStudentBatch)

    /**
     * Unlike the other calls, this goes through UserRepository, and no token is passed here.
     */
    fun changeStudentPassword(body: ReqChangePassword) =
        load(userRepository.changePassword(body), changePassword)

    /**
     * clear() disposes the current subscriptions but keeps the container usable, so later loads
     * still run.
     */
    fun disposeElements() = disposables.clear()

    /**
     * The organisation id is read from utils each time a request is built.
     */
    private fun orgParams() = hashMapOf("organisationId" to utils.getOrgId())

    /**
     * A failure never sets the LiveData, so observers keep the last value while the error text
     * goes to utils.showError.
     */
    private fun <T> load(request: Single<T>, into: MutableLiveData<T>) {
        disposables.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ into.value = it }, { utils.showError(utils.errorMessage(it)) }))
    }
}
