/*
 * Exposes the profile and the password-change answer as read-only LiveData. Both are filled by one
 * load helper that runs the repository request off the main thread and posts the result back on
 * it. A failure never touches the LiveData. It only shows a toast with the server's message.
 */
package com.talnenia.connect.ui.parent.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talnenia.connect.admin.model.batch.ReqChangePassword
import com.talnenia.connect.admin.model.batch.RespChangePassword
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.utils.Utils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The signed-in user's profile and their own password change. */
class ProfileViewModel(private val userRepository: UserRepository, private val utils: Utils) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val profile = MutableLiveData<Profile>()
    private val changePassword = MutableLiveData<RespChangePassword>()

    fun profileData(): LiveData<Profile> = profile

    fun changePasswordResponse(): LiveData<RespChangePassword> = changePassword

    fun getUserProfile() = load(userRepository.getUserProfile(), profile)

    fun changePassword(oldPassword: String, newPassword: String) =
        load(userRepository.changePassword(ReqChangePassword(oldPassword = oldPassword, newPassword = newPassword)), changePassword)

    /**
     * Uses clear rather than dispose, so the view model can load again afterwards.
     */
    fun disposeElements() = disposables.clear()

    /**
     * Only success writes to into, so observers see nothing when a request fails. The value is set
     * on the main thread because observeOn switches there first.
     */
    private fun <T> load(request: Single<T>, into: MutableLiveData<T>) {
        disposables.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ into.value = it }, { utils.showError(utils.errorMessage(it)) }))
    }
}
