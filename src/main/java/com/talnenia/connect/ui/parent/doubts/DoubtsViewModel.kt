/*
 * Wraps ApiInterface calls for the doubts screens. Each request runs on an io thread and its
 * result is posted to one LiveData on the main thread. Any failure's message goes to the shared
 * error LiveData instead. All subscriptions share one CompositeDisposable, which the owning screen
 * clears through disposeElements.
 */
package com.talnenia.connect.ui.parent.doubts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The student's batches, a batch's doubts and the student's own there, and bookmarking a doubt. */
class DoubtsViewModel(private val apiInterface: ApiInterface, private val utils: Utils) : ViewModel() {
    private val disposables = CompositeDisposable()
    val batches = MutableLiveData<List<Batche>>()
    val doubts = MutableLiveData<List<Doubt>>()
    val myDoubts = MutableLiveData<List<Doubt>>()
    val error = MutableLiveData<String>()

    fun loadBatches() =
        call(apiInterface.fetchUserBatches(utils.getToken(), hashMapOf("orgId" to utils.getOrgId()))) { batches.value = it }

    /**
     * Both requests go out at once with the same params and complete independently, so doubts and
     * myDoubts may update in either order.
     */
    fun loadDoubts(batchId: String) {
        val params = hashMapOf("batchId" to batchId)
        call(apiInterface.fetchBatchDoubts(utils.getToken(), params)) { doubts.value = it }
        call(apiInterface.fetchMyDoubts(utils.getToken(), params)) { myDoubts.value = it }
    }

    /**
     * The reply is ignored; only a failure is reported, through error.
     */
    fun storeBookMarkOnServer(map: HashMap<String, Any?>) = call(apiInterface.storeBookmark(utils.getToken(), map)) {}

    private fun <T> call(request: Single<T>, onSuccess: (T) -> Unit) {
        disposables.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { error.value = utils.errorMessage(it) }))
    }

    /**
     * clear, unlike dispose, leaves the container usable, so later calls on this instance still
     * subscribe.
     */
    fun disposeElements() = disposables.clear()
}
