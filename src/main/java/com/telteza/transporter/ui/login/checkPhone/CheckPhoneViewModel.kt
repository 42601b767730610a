/*
 * Checks a phone number against the server for the login screen. The saved number seeds
 * phoneLiveData at creation; checkPhoneNumber stores the new number, fires an RxJava request and
 * returns a LiveData that is filled later on the main thread. Status and error text arrive through
 * separate shared LiveData, so the screen observes all three.
 */
package com.telteza.transporter.ui.login.checkPhone

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telteza.transporter.data.local.data.remote.api.ApiService
import com.telteza.transporter.data.local.data.remote.model.CheckPhoneResponse
import com.telteza.transporter.data.local.data.remote.model.CheckUserRequest
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.launch

import timber.log.Timber

import java.io.IOException

class CheckPhoneViewModel constructor(
    context: AppCompatActivity,
    private val apiService: ApiService,
    private val prefsDao: PrefsDao
) : ViewModel() {

    /**
     * Starts as the number saved in preferences, so the input field can be prefilled.
     */
    var phoneLiveData: MutableLiveData<String> = MutableLiveData()
    var isErrorPhoneLive: MutableLiveData<String> = MutableLiveData()
    /**
     * Receives the status from a successful response's data.
     */
    var handleStatusLive: MutableLiveData<String> = MutableLiveData()

    init {
        phoneLiveData.value = prefsDao.userPhone
    }

    /**
     * Returns at once with an empty LiveData; it gets a value only when the response's success is
     * true.
     */
    fun checkPhoneNumber(phone: String): MutableLiveData<CheckPhoneResponse> {
        val responseLiveData = MutableLiveData<CheckPhoneResponse>()
        // Saved before the request, so the number persists even if the call fails.
        prefsDao.userPhone = phone

        viewModelScope.launch {
            apiService.checkPhoneNumber(CheckUserRequest(phone))
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({

                    if (it.success) {
                        responseLiveData.value = it
                        handleStatusLive.value = it.data!!.status
                    } else if (!it.success) {
                        // A response with success false sets the error to the literal "1" rather
                        // than a server message.
                        isErrorPhoneLive.value = "1"
                    } else {
                        isErrorPhoneLive.value = "1"
                    }




                }){ error ->

                    if (error is IOException) {

                        // IOException and all other errors both pass the throwable's message,
                        // which may be null.
                        isErrorPhoneLive.value = error.message
                        Timber.e("error IOException ---" + error.message)
                    }else {
                        isErrorPhoneLive.value = error.message
                        Timber.e("error ---" + error.message)
                    }
                }

        }
        return responseLiveData
    }



}
