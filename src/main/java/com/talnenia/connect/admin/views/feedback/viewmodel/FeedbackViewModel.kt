/*
 * Runs the survey request on the io scheduler and handles its result on the main thread. The
 * result goes into exactly one of two LiveData: the answer or the error message.
 */
package com.talnenia.connect.admin.views.feedback.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.feedback.ReqAdminFeedback
import com.talnenia.connect.admin.model.feedback.RespAdminFeedback
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Sends the admin's survey and publishes the server's answer, or its error message. */
class FeedbackViewModel(private val api: ApiInterface, private val utils: Utils) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val response = MutableLiveData<RespAdminFeedback>()
    private val error = MutableLiveData<String>()

    fun adminFeedbackResponse(): LiveData<RespAdminFeedback> = response

    fun feedbackError(): LiveData<String> = error

    /**
     * Each call starts its own request, so calling it twice sends the survey twice.
     */
    fun submitFeedback(body: ReqAdminFeedback) {
        disposables.add(api.submitAdminFeedback(utils.getToken(), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response.value = it }, { error.value = utils.errorMessage(it) }))
    }

    /**
     * Clearing drops any request still running, so its answer or error is never published. The
     * view model can still submit afterwards.
     */
    fun disposeElements() = disposables.clear()
}
